/*
 * Shows the student's finished courses in a list with swipe-to-refresh. Once the view exists, it
 * builds the user view model and reads the stored token. With no token, or when isTokenRenewable
 * reports true, it opens StartActivity. Otherwise it creates a courses view model bound to the
 * token's school URL and observes its finished-course list. Each emission is sorted, passed to the
 * adapter and toggles the empty-state text. The initial load and every swipe call
 * checkWsAvailability before asking the view model to refresh.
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
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.components.recycleview.adapter.CoursesFinishedAdapter
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.databinding.FragmentCourseFinishedBinding
import org.lanritra.isstag.repository.CoursesRepository
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.utils.checkWsAvailability
import org.lanritra.isstag.utils.isTokenRenewable
import org.lanritra.isstag.viewmodel.CoursesViewModel
import org.lanritra.isstag.viewmodel.CoursesViewModelFactory
import org.lanritra.isstag.viewmodel.StagUserViewModel
import org.lanritra.isstag.viewmodel.StagUserViewModelFactory
import timber.log.Timber

class CourseFinishedFragment : Fragment() {

    private lateinit var binding: FragmentCourseFinishedBinding
    /**
     * Created by whichever runs first, onStart or the first observer callback; both check
     * isInitialized, so the first adapter is kept and later lists go through refreshData.
     */
    lateinit var coursesFinishedAdapter: CoursesFinishedAdapter

    private lateinit var mCoursesViewModel: CoursesViewModel
    private lateinit var mStagViewModel: StagUserViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCourseFinishedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = context
        val activity = activity
        // Returning here leaves both view models unset and attaches no observer or swipe listener,
        // so the list stays empty.
        if (context == null || activity == null) {
            Timber.e(
                "Problem with initializing data sources - Context is null: ${context == null},"
                        + " Activity is null: ${activity == null}")
            return
        }
        val application = activity.application

        initDataSources(context, application)
    }

    override fun onStart() {
        super.onStart()

        // Keeping an existing adapter across stop and start preserves the rows it already holds
        // instead of resetting to an empty list.
        if(!this::coursesFinishedAdapter.isInitialized) {
            coursesFinishedAdapter = CoursesFinishedAdapter(
                listOf(), CourseFinishedFragmentDirections::actionCourseFinishedFragmentToCourseDetailFragment,
                navController = findNavController()
            )
        }
        // Assigned on every start so a recreated view's RecyclerView gets the kept adapter again.
        binding.rvFcfItems.adapter = coursesFinishedAdapter
    }

    private fun initDataSources(context: Context, application: Application) {
        // Initialize RecyclerView
        binding.rvFcfItems.layoutManager = LinearLayoutManager(application)

        val stagUserDatabase = getStagUserDatabase(context)
        val stagUserRepository =
            StagUserRepository(stagUserDatabase.stagUserDao, stagUserDatabase.stagTokenDao)
        val mStagViewModelFactory = StagUserViewModelFactory(application, stagUserRepository)
        mStagViewModel = ViewModelProviders.of(this, mStagViewModelFactory).get(StagUserViewModel::class.java)

        val stagToken = mStagViewModel.stagToken
        // When this branch redirects, mCoursesViewModel is never assigned and nothing observes
        // course data.
        if (stagToken == null || isTokenRenewable(context, stagToken)) {
            val intent = Intent(context, StartActivity::class.java)
            // Clearing the task means Back from StartActivity does not return to this fragment.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else
            initializeCoursesFinishedList(stagToken, context, application)
    }

    private fun initializeCoursesFinishedList(stagToken: StagTokenModel, context: Context, application: Application) {

        val db = getStagDatabase(context)
        val coursesRepository = CoursesRepository(stagToken.schoolWsUrl, context, db.courseDao)
        val mCoursesViewModelFactory = CoursesViewModelFactory(application, coursesRepository)
        mCoursesViewModel = ViewModelProviders.of(this, mCoursesViewModelFactory).get(
            CoursesViewModel::class.java)

        val studentInfos = mStagViewModel.getStudentStagUserInfos()
        // Computed once; every swipe refresh reuses these user names, even if the stored users
        // change later.
        val studentNumbersList = studentInfos.map { it.userName }

        // The observer is tied to the fragment's view, so a recreated view gets one new observer.
        mCoursesViewModel.coursesFinished.observe(viewLifecycleOwner, Observer { coursesFinished ->
            if (!this::coursesFinishedAdapter.isInitialized) {
                coursesFinishedAdapter = CoursesFinishedAdapter(
                    coursesFinished, CourseFinishedFragmentDirections::actionCourseFinishedFragmentToCourseDetailFragment,
                    navController = findNavController()
                )
                // Reached only if data arrives before onStart has created the adapter; the
                // refreshData call below then sets the sorted list.
                binding.rvFcfItems.adapter = coursesFinishedAdapter
            }

            // Sort list for presentation.
            val sortedList = coursesFinished.sortedWith { a, b ->
                when {
                    // Older years come first, e.g. 2020 before 2021.
                    a.year != b.year -> a.year.compareTo(b.year)
                    // Operands are swapped, so within a year the higher semester value comes
                    // first.
                    a.semester != b.semester -> b.semester.compareTo(a.semester)
                    // Department and then abbreviation break the remaining ties, both in ascending
                    // order.
                    a.department != b.department -> a.department.compareTo(b.department)
                    else -> a.courseAbbreviation.compareTo(b.courseAbbreviation)
                }
            }

            coursesFinishedAdapter.refreshData(sortedList)

            // Uses the unsorted list, which has the same size as the sorted one, so emptiness
            // matches what is shown.
            binding.tvFcfNoCourses.visibility = if (coursesFinished.isEmpty()) View.VISIBLE else View.GONE
        })

        // Refresh data.
        if (checkWsAvailability(context, stagToken, binding.clFcf))
            // If the check fails, no refresh is requested and the list shows whatever the view
            // model already emits.
            mCoursesViewModel.refreshFinishedCourses(binding.clFcf, stagToken.token, studentNumbersList)

        // Add swipe to refresh.
        binding.srlFcf.setOnRefreshListener {
            if(checkWsAvailability(context, stagToken, binding.clFcf)) {
                mCoursesViewModel.refreshFinishedCourses(binding.clFcf, stagToken.token, studentNumbersList)
            }
            // The spinner is hidden as soon as the refresh is requested, not when it finishes, and
            // also when the availability check fails.
            binding.srlFcf.isRefreshing = false
        }
    }

}
