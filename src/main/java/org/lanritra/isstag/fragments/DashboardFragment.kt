/*
 * Shows the dashboard list of upcoming course events, or sends the user to StartActivity when no
 * usable token is stored. After inflation, onViewCreated builds the user view model and checks the
 * token. Only when the token passes does it build the events view model over the events database
 * and the token's web service URL. The events LiveData feeds a sorted copy into one shared
 * adapter, and an initial refresh plus each swipe refresh ask the view model for new events.
 */
package org.lanritra.isstag.fragments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.components.recycleview.adapter.FutureEventsAdapter
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.CourseEventModel
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.databinding.FragmentDashboardBinding
import org.lanritra.isstag.repository.CourseEventsRepository
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.utils.checkWsAvailability
import org.lanritra.isstag.utils.isTokenRenewable
import org.lanritra.isstag.viewmodel.CourseEventsViewModel
import org.lanritra.isstag.viewmodel.CourseEventsViewModelFactory
import org.lanritra.isstag.viewmodel.StagUserViewModel
import org.lanritra.isstag.viewmodel.StagUserViewModelFactory
import timber.log.Timber

class DashboardFragment : Fragment() {

    /**
     * Set in initDataSources and used for the token and for the teacher and student user records.
     */
    private lateinit var mStagViewModel: StagUserViewModel
    /**
     * Created only when the token passes the check, so it stays uninitialized after a redirect to
     * StartActivity.
     */
    private lateinit var mCourseEventsViewModel: CourseEventsViewModel
    /**
     * Created lazily by onStart or by the first events update, whichever runs first; the
     * isInitialized checks keep it to a single instance.
     */
    lateinit var futureEventsAdapter: FutureEventsAdapter
    private lateinit var binding: FragmentDashboardBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = FragmentDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val context = context
        val activity = activity
        if (context != null && activity != null) {
            val application = activity.application
            initDataSources(context, application)
        } else {
            // Nothing is loaded in that case; the failure is only logged.
            Timber.e("Problem with initializing data sources - Context is null: ${context == null}, " +
                    "Activity is null: ${activity == null}")
        }
    }

    override fun onStart() {
        super.onStart()
        if (!::futureEventsAdapter.isInitialized) {
            futureEventsAdapter = FutureEventsAdapter()
        }
        // Reattached on every start, so the same adapter and its data are reused across stop and
        // start.
        binding.rvFdNearestItems.adapter = futureEventsAdapter
    }

    private fun initDataSources(context: Context, application: Application) {
        binding.rvFdNearestItems.layoutManager = LinearLayoutManager(context)
        val database = getStagUserDatabase(context)
        val repository = StagUserRepository(database.stagUserDao, database.stagTokenDao)
        mStagViewModel = ViewModelProviders.of(this, StagUserViewModelFactory(application, repository))
                .get(StagUserViewModel::class.java)

        val stagToken = mStagViewModel.stagToken
        // With no stored token, or one that isTokenRenewable flags, the user is sent to
        // StartActivity and no events are loaded.
        if (stagToken == null || isTokenRenewable(context, stagToken) ) {
            val startActivityIntent = Intent(context, StartActivity::class.java)
            // NEW_TASK with CLEAR_TASK clears the current task, so StartActivity becomes its root
            // and Back does not return to the dashboard.
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(startActivityIntent)
        } else {
            initializeFutureEventsList(stagToken, context, application)
        }
    }

    private fun initializeFutureEventsList(
        stagToken: StagTokenModel,
        context: Context,
        application: Application
    ) {
        val stagDatabase = getStagDatabase(context)
        // The repository talks to the school web service URL stored in the token.
        val courseEventsRepository = CourseEventsRepository(
            stagToken.schoolWsUrl,
            context,
            stagDatabase.eventsDao,
            stagDatabase.refreshDao
        )
        mCourseEventsViewModel = ViewModelProviders.of(
            this,
            CourseEventsViewModelFactory(application, courseEventsRepository)
        )
            .get(
                CourseEventsViewModel::class.java
            )

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // the binding is not touched afterwards.
        mCourseEventsViewModel.allEvents.observe(viewLifecycleOwner, object : Observer<List<CourseEventModel>> {
            override fun onChanged(events: List<CourseEventModel>) {
                if (!::futureEventsAdapter.isInitialized) {
                    futureEventsAdapter = FutureEventsAdapter()
                    binding.rvFdNearestItems.adapter = futureEventsAdapter
                }
                // Events without a date are placed before the others
                events.sortedWith(Comparator { first, second ->
                    compareValuesBy(first, second, { it.date }, { it.timeFrom })
                }).also {
                    // The adapter gets a new list ordered by date and then by timeFrom, so two
                    // events sharing a date appear in timeFrom order; the incoming list is left as
                    // it was.
                    futureEventsAdapter.refreshData(it)
                }
                // The empty-state text is shown only when there are no events and is hidden
                // otherwise.
                binding.tvFdNoEvents.visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
            }

        })

        // Refresh course events
        val teacherStagUserInfo = mStagViewModel.getTeacherStagUserInfo()
        // Teacher info may be null, in which case a null teacher name and a null id are passed to
        // the refresh.
        val studentInfos = mStagViewModel.getStudentStagUserInfos()
        // Student user names are sent as the student numbers, possibly an empty list.
        val studentNumbers = studentInfos.map { it.userName }

        // The first refresh runs only if checkWsAvailability returns true; the last argument is
        // false here and true for a swipe refresh.
        if (checkWsAvailability(context, stagToken, binding.clFd)) {
            mCourseEventsViewModel.refreshCourseEvents(
                binding.clFd,
                stagToken.token,
                studentNumbers,
                teacherStagUserInfo?.userName,
                teacherStagUserInfo?.ucitIdno?.toString(),
                false
            )
        }

        // The listener reuses the token, student numbers and teacher info captured above, so they
        // are not read again on each swipe.
        binding.srlFd.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                if (checkWsAvailability(context, stagToken, binding.clFd)) {
                    mCourseEventsViewModel.refreshCourseEvents(binding.clFd, stagToken.token, studentNumbers
                            , teacherStagUserInfo?.userName, teacherStagUserInfo?.ucitIdno?.toString(), true)
                }
                // The spinner is cleared right after the request is made, whether or not a refresh
                // started or has finished.
                binding.srlFd.isRefreshing = false
            }
        })
    }

}
