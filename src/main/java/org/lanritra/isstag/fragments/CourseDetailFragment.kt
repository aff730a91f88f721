/*
 * Shows the details of one course, but only when a stored login token is present and does not need
 * renewal. onViewCreated passes context and application into initDataSources, which gets the token
 * through a user view model. Without a usable token it restarts StartActivity. With one,
 * initializeCourseDetail builds a courses view model that uses the token's school URL, then
 * observes the detail LiveData and fills the text views from it. The swipe-to-refresh listener
 * asks for the same course again with the same token, department, course and language. binding is
 * set in onCreateView before onViewCreated reads it.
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
import androidx.navigation.fragment.navArgs
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.CourseDetailModel
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.databinding.FragmentCourseDetailBinding
import org.lanritra.isstag.repository.CoursesRepository
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.utils.isTokenRenewable
import org.lanritra.isstag.viewmodel.CoursesViewModel
import org.lanritra.isstag.viewmodel.CoursesViewModelFactory
import org.lanritra.isstag.viewmodel.StagUserViewModel
import org.lanritra.isstag.viewmodel.StagUserViewModelFactory
import timber.log.Timber

class CourseDetailFragment : Fragment() {
    private lateinit var mStagViewModel: StagUserViewModel
    /**
     * Assigned only in initializeCourseDetail, so it stays uninitialized when the token check
     * sends the user to StartActivity.
     */
    private lateinit var mCoursesViewModel: CoursesViewModel
    private lateinit var binding: FragmentCourseDetailBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned root view to the
        // container itself.
        binding = FragmentCourseDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context and activity are nullable getters; copying them into locals lets the null check
        // smart-cast them for the call below.
        val context = context
        val activity = activity
        if (context != null && activity != null) {
            val application = activity.application
            initDataSources(context, application)
        } else Timber.e(
            "Problem with initializing data sources - Context is null: %s, Activity is null: %s",
            context == null,
            activity == null
        )
    }

    private fun initDataSources(context: Context, application: Application) {

        val stagUserDatabase = getStagUserDatabase(context)
        val stagUserRepository =
            StagUserRepository(stagUserDatabase.stagUserDao, stagUserDatabase.stagTokenDao)
        val stagViewModelFactory = StagUserViewModelFactory(application, stagUserRepository)
        // The view model is scoped to this fragment, so the same instance is returned again while
        // the fragment's scope lives.
        mStagViewModel = ViewModelProviders.of(this, stagViewModelFactory)
            .get(StagUserViewModel::class.java)
        val stagToken = mStagViewModel.stagToken
        // Detail data is loaded only with a stored token that isTokenRenewable reports as not
        // needing renewal; a null token or one due for renewal sends the user back to
        // StartActivity instead.
        if (stagToken != null && !isTokenRenewable(context, stagToken)) {
            initializeCourseDetail(stagToken, context, application)
        }else {
            // No usable token, go back to the start screen
            val intent = Intent(context, StartActivity::class.java)
            // NEW_TASK together with CLEAR_TASK empties the current task, so StartActivity becomes
            // its root and Back cannot return to this screen.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            startActivity(intent)
        }
    }

    private fun initializeCourseDetail(
        stagToken: StagTokenModel,
        context: Context,
        application: Application
    ){
        val stagDatabase = getStagDatabase(context)
        // The repository is bound to the web service URL stored with the token, so course data
        // comes from that token's school.
        val coursesRepository =
            CoursesRepository(stagToken.schoolWsUrl, context, stagDatabase.courseDao)
        val coursesViewModelFactory = CoursesViewModelFactory(application, coursesRepository)
        mCoursesViewModel = ViewModelProviders.of(this, coursesViewModelFactory)
            .get(CoursesViewModel::class.java)

        // The navArgs delegate builds CourseDetailFragmentArgs from the fragment's arguments
        // bundle when first read; a missing or null value throws there.
        val args: CourseDetailFragmentArgs by navArgs()
        // The locale comes from the system configuration, not the app's resources; index 0 is the
        // first preferred locale, and the non-null assertion throws if the list is empty. language
        // gives only the code, e.g. "cs" for cs_CZ.
        val locale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]!!

        // The title TextView is passed to the view model together with the request values; the
        // fragment is the lifecycle owner for the observer.
        mCoursesViewModel.getCourseDetail(
            binding.tvFcdBasicTitle, stagToken.token, args.department, args.course, locale.language
        ).observe(this, object : Observer<CourseDetailModel?> {
            override fun onChanged(courseDetailModel: CourseDetailModel?) {
                // A null emission leaves whatever the views already show unchanged.
                if (courseDetailModel != null) {
                    binding.tvFcdCourseName.text = courseDetailModel.courseFullName
                    binding.tvFcdAbbreviation.text =
                        courseDetailModel.department + "/" + courseDetailModel.courseAbbreviation
                    binding.tvFcdCredits.text =
                        courseDetailModel.credits.toString()
                    val winterCovered: String = if (courseDetailModel.isTaughtInWinter) {
                        this@CourseDetailFragment.getString(R.string.yes)
                    } else {
                        this@CourseDetailFragment.getString(R.string.no)
                    }
                    val summerCovered: String = if (courseDetailModel.isTaughtInSummer) {
                        this@CourseDetailFragment.getString(R.string.yes)
                    } else {
                        this@CourseDetailFragment.getString(R.string.no)
                    }
                    // Winter comes first, then summer, e.g. a course taught only in winter shows
                    // the yes string, a slash and the no string.
                    binding.tvFcdTaughtInSemesters.text = "$winterCovered/$summerCovered"

                    val courseObjectives = courseDetailModel.courseObjectives
                    // Null and empty both hide the heading with the text. Both branches set
                    // visibility because a later emission may switch a section from hidden to
                    // shown or back.
                    if (courseObjectives != null && courseObjectives.isNotEmpty()) {
                        binding.tvFcdCourseObjectives.text = courseObjectives
                        binding.tvFcdCourseObjectivesTitle.visibility = View.VISIBLE
                        binding.tvFcdCourseObjectives.visibility = View.VISIBLE
                    } else {
                        binding.tvFcdCourseObjectivesTitle.visibility = View.GONE
                        binding.tvFcdCourseObjectives.visibility = View.GONE
                    }

                    val prerequisites = courseDetailModel.prerequisites
                    if (prerequisites != null && prerequisites.isNotEmpty()) {
                        binding.tvFcdPrerequisites.text = prerequisites
                        binding.tvFcdPrerequisitesTitle.visibility = View.VISIBLE
                        binding.tvFcdPrerequisites.visibility = View.VISIBLE
                    } else {
                        binding.tvFcdPrerequisitesTitle.visibility = View.GONE
                        binding.tvFcdPrerequisites.visibility = View.GONE
                    }

                    val content = courseDetailModel.content
                    if (content != null && content.isNotEmpty()) {
                        binding.tvFcdContent.text = content
                        binding.tvFcdContentTitle.visibility = View.VISIBLE
                        binding.tvFcdContent.visibility = View.VISIBLE
                    } else {
                        binding.tvFcdContentTitle.visibility = View.GONE
                        binding.tvFcdContent.visibility = View.GONE
                    }
                }
            }
        })
        // The refresh passes the same token, department, course and language as the first load.
        binding.srlFcd.setOnRefreshListener {
            mCoursesViewModel.refreshCourseDetail(
                binding.tvFcdBasicTitle, stagToken.token, args.department, args.course, locale.language
            )
            // The spinner is cleared as soon as refreshCourseDetail returns, not when new data
            // arrives.
            binding.srlFcd.isRefreshing = false
        }
    }
}
