/*
 * Shows a teacher's course events as a list. onViewCreated builds the user view model; if a token
 * is present and isTokenRenewable returns false, it builds the events view model, otherwise it
 * restarts at StartActivity. Each emission of teacherEvents is sorted and handed to the adapter,
 * which is created by onStart or by the first emission, whichever runs first. The events are
 * refreshed from the web service once during setup and again, forced, on each swipe, each time
 * only if checkWsAvailability passes.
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
import org.lanritra.isstag.components.recycleview.adapter.TimetableTimelineAdapter
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.databinding.FragmentEventsTeacherBinding
import org.lanritra.isstag.repository.CourseEventsRepository
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.utils.checkWsAvailability
import org.lanritra.isstag.utils.isTokenRenewable
import org.lanritra.isstag.viewmodel.CourseEventsViewModel
import org.lanritra.isstag.viewmodel.CourseEventsViewModelFactory
import org.lanritra.isstag.viewmodel.StagUserViewModel
import org.lanritra.isstag.viewmodel.StagUserViewModelFactory
import timber.log.Timber

class EventsTeacherFragment : Fragment() {

    /**
     * Kept on the fragment rather than the view, so a rebuilt view reuses the same adapter and its
     * data.
     */
    lateinit var timetableTimelineAdapter: TimetableTimelineAdapter

    private lateinit var binding: FragmentEventsTeacherBinding
    private lateinit var mStagViewModel: StagUserViewModel
    private lateinit var mCourseEventsViewModel: CourseEventsViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEventsTeacherBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The error is logged both when context is null and when only activity is null, since the
        // inner let then yields null and the elvis fires; either way no layout manager is set and
        // nothing loads.
        context?.let {
            activity?.let { fragmentActivity ->
                initDataSources(
                    it, fragmentActivity.application
                )
            }
        } ?: Timber.e(
            """Problem with initializing data sources - Context is null: ${context == null}, Activity is null: ${activity == null}"""
        )
    }

    override fun onStart() {
        super.onStart()
        // Skips creation if the observer already built the adapter, so its data is not replaced by
        // an empty adapter.
        if (!this::timetableTimelineAdapter.isInitialized) {
            timetableTimelineAdapter =
                TimetableTimelineAdapter(true, { department, course ->
                    EventsTeacherFragmentDirections.actionTimetableTeacherFragmentToCourseDetailFragment(
                        department,
                        course
                    )
                }, findNavController())
        }
        // Reattached on every start because the binding, and so the RecyclerView, may be new after
        // the view was recreated.
        binding.rvFetItems.adapter = timetableTimelineAdapter
    }

    private fun initDataSources(context: Context, application: Application) {
        binding.rvFetItems.layoutManager = LinearLayoutManager(application)

        //Initiate StagUser ViewModel
        val stagDatabase = getStagUserDatabase(context)
        val stagUserRepository = StagUserRepository(
            stagDatabase.stagUserDao,
            stagDatabase.stagTokenDao
        )
        mStagViewModel =
            ViewModelProviders.of(
                this,
                StagUserViewModelFactory(application, stagUserRepository)
            ).get(StagUserViewModel::class.java)

        // Without a usable token the user is sent back to the start screen
        val stagToken = mStagViewModel.stagToken
        if (stagToken != null && !isTokenRenewable(context, stagToken)) {
            initializeTimetableEventsList(stagToken, context, application)
        } else {
            val intent = Intent(context, StartActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the current task, so Back cannot return to
            // this screen.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun initializeTimetableEventsList(
        stagToken: StagTokenModel,
        context: Context,
        application: Application
    ) {
        val courseEventsDatabase = getStagDatabase(context)
        // The repository calls the school web service at the URL stored in the token.
        val courseEventsRepository = CourseEventsRepository(
            stagToken.schoolWsUrl,
            context,
            courseEventsDatabase.eventsDao,
            courseEventsDatabase.refreshDao
        )
        mCourseEventsViewModel = ViewModelProviders.of(
            this,
            CourseEventsViewModelFactory(application, courseEventsRepository)
        ).get(CourseEventsViewModel::class.java)

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed while the
        // fragment lives on.
        mCourseEventsViewModel.teacherEvents.observe(viewLifecycleOwner, Observer { events ->
            if (!this::timetableTimelineAdapter.isInitialized) {
                timetableTimelineAdapter =
                    TimetableTimelineAdapter(true, { department, course ->
                        EventsTeacherFragmentDirections.actionTimetableTeacherFragmentToCourseDetailFragment(
                            department,
                            course
                        )
                    }, findNavController())
                // The adapter is attached here only when it is created here; otherwise onStart has
                // already attached it.
                binding.rvFetItems.adapter = timetableTimelineAdapter
            }
            // Sort by start date-time; events without a date come first
            timetableTimelineAdapter.refreshData(events.sortedWith(Comparator { a, b ->
                compareValuesBy(a, b, { it.date }, { it.timeFrom })
            }))
            // The empty-list message follows the count of the unsorted list, which equals the
            // count of the sorted one.
            binding.tvFetNoEvents.visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
        })

        // Read once and reused by both refreshes below; if no teacher is stored, null user name
        // and id are passed.
        val teacherStagUserInfo = mStagViewModel.getTeacherStagUserInfo()
        if (checkWsAvailability(context, stagToken, binding.clFet)) {
            // The final false makes the first load unforced; a swipe passes true to force a
            // refresh.
            mCourseEventsViewModel.refreshCourseEvents(
                binding.clFet,
                stagToken.token,
                mStagViewModel.getStudentStagUserInfos().map { it.userName },
                teacherStagUserInfo?.userName,
                teacherStagUserInfo?.ucitIdno?.toString(),
                false
            )
        }

        binding.srlFet.setOnRefreshListener {
            if (checkWsAvailability(context, stagToken, binding.clFet)) {
                mCourseEventsViewModel.refreshCourseEvents(
                    binding.clFet,
                    stagToken.token,
                    mStagViewModel.getStudentStagUserInfos().map { it.userName },
                    teacherStagUserInfo?.userName,
                    teacherStagUserInfo?.ucitIdno?.toString(),
                    forceRefresh = true
                )
            }
            // The spinner is cleared as soon as the refresh is requested, not when it finishes,
            // and also when the web service check fails.
            binding.srlFet.isRefreshing = false
        }
    }
}
