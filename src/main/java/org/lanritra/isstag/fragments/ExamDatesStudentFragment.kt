/*
 * Shows a student's exam dates in a list with pull-to-refresh, after checking the stored login
 * token. onViewCreated builds the user view model, then either sends the user to StartActivity or
 * builds the exams view model and observes its exam dates. Each emission creates the adapter if
 * needed, sorts the dates and toggles the empty-state text. onStart runs after onViewCreated and
 * relies on mStagViewModel already being set there. Register and unregister taps in the adapter
 * are forwarded to mExamsViewModel.
 */
package org.lanritra.isstag.fragments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.components.recycleview.adapter.ExamDatesAdapter
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.ExamDateModel
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.databinding.FragmentExamDatesStudentBinding
import org.lanritra.isstag.repository.ExamsRepository
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.utils.checkWsAvailability
import org.lanritra.isstag.utils.isTokenRenewable
import org.lanritra.isstag.viewmodel.ExamDatesViewModelFactory
import org.lanritra.isstag.viewmodel.ExamsViewModel
import org.lanritra.isstag.viewmodel.StagUserViewModel
import org.lanritra.isstag.viewmodel.StagUserViewModelFactory
import timber.log.Timber

class ExamDatesStudentFragment : Fragment() {
    /**
     * Assigned only in initializeExamDatesList, so it stays unset when the user is redirected to
     * StartActivity.
     */
    private lateinit var mExamsViewModel: ExamsViewModel
    private lateinit var mStagViewModel: StagUserViewModel
    private lateinit var binding: FragmentExamDatesStudentBinding
    /**
     * Created once by initializeAdapter; later data reaches it only through refreshData.
     */
    private lateinit var examDatesAdapter: ExamDatesAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentExamDatesStudentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = context
        val activity = activity

        if (context == null || activity == null) {
            Timber.e("Problem with initializing data sources - Context is null: ${context == null}, Activity is null: ${activity == null}")
            return
        }

        initDataSources(context, activity.application)
    }

    override fun onStart() {
        super.onStart()

        val stagToken = mStagViewModel.stagToken
        // A missing token becomes an empty string, which matters only if this call is the one that
        // first creates the adapter.
        val token = stagToken?.token ?: ""

        initializeAdapter(token)
        binding.rvFedsItems.adapter = examDatesAdapter
    }

    private fun initDataSources(context: Context, application: Application) {
        // Set before any adapter is attached, so the list can lay out as soon as data arrives.
        binding.rvFedsItems.layoutManager = LinearLayoutManager(application)

        val stagUserDatabase = getStagUserDatabase(context)
        val stagUserRepository =
            StagUserRepository(stagUserDatabase.stagUserDao, stagUserDatabase.stagTokenDao)

        mStagViewModel = ViewModelProviders.of(
            this,
            StagUserViewModelFactory(application, stagUserRepository)
        ).get(StagUserViewModel::class.java)

        val stagToken = mStagViewModel.stagToken
        // With no token, or one that isRenewable reports as renewable, the exam list is never
        // built. The new-task and clear flags start StartActivity in a fresh task with the old
        // task cleared.
        if (stagToken == null || isTokenRenewable(context, stagToken)) {
            val intent = Intent(context, StartActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent)
        } else {
            initializeExamDatesList(stagToken, context, application)
        }
    }

    private fun initializeExamDatesList(stagToken: StagTokenModel, context: Context, application: Application) {
        val stagDatabase = getStagDatabase(context)
        val examsRepository =
            ExamsRepository(stagToken.schoolWsUrl, context, stagDatabase.examsDao, stagDatabase.refreshDao)
        mExamsViewModel = ViewModelProviders.of(
            this,
            ExamDatesViewModelFactory(application, examsRepository)
        ).get(ExamsViewModel::class.java)

        // The user names of the student infos are read once here and reused for both the initial
        // refresh and every swipe refresh.
        val studentNumbers = mStagViewModel.getStudentStagUserInfos().map { it.userName }
        mExamsViewModel.examDates.observe(viewLifecycleOwner, Observer {
            initializeAdapter(stagToken.token)
            // Dates are sorted by start ascending, so entries starting on the 12th and the 3rd
            // show the 3rd first.
            examDatesAdapter.refreshData(it.sortedWith(compareBy(ExamDateModel::examDateStart)))
            binding.tvFedsNoExams.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        })
        // The first load passes false and a swipe passes true. Both run only when
        // checkWsAvailability returns true for this token.
        if (checkWsAvailability(context, stagToken, binding.clFeds)) mExamsViewModel.refreshExamDates(binding.clFeds, stagToken.token, studentNumbers, false)

        binding.srlFeds.setOnRefreshListener {
            if (checkWsAvailability(context, stagToken, binding.clFeds)) mExamsViewModel.refreshExamDates(binding.clFeds, stagToken.token, studentNumbers, true)
            // The spinner is hidden right after the refresh is requested, not when new data comes
            // in.
            binding.srlFeds.isRefreshing = false
        }
    }

    private fun initializeAdapter(token: String) {
        // Guards against rebuilding, so whichever of onStart or the observer runs first decides
        // the token the adapter keeps.
        if (!::examDatesAdapter.isInitialized) {
            // Takes the language of the first device locale from the system resources, not the
            // app's own configuration; the !! throws if that list is empty.
            val currentLocale =
                ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]!!.language

            examDatesAdapter = ExamDatesAdapter(
                token,
                { view, token, studentNumber, examDateId, lang -> mExamsViewModel.registerOnExam(view, token, studentNumber, examDateId, lang) },
                { view, token, studentNumber, examDateId, lang -> mExamsViewModel.unregisterFromExam(view, token, studentNumber, examDateId, lang) },
                currentLocale,
            )
            binding.rvFedsItems.adapter = examDatesAdapter
        }
    }
}
