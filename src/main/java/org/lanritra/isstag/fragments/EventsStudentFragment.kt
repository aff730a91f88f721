/*
 * Shows the signed-in user's course events as a timeline list, sorted by date and time, with
 * pull-to-refresh. onViewCreated sets up the user view model and reads the stored token. If the
 * token is missing or renewable, the user is sent to StartActivity. Otherwise
 * initializeTimetableEventsList builds the events repository, observes studentEvents into the
 * adapter, and starts a refresh. The adapter is created in onStart or in the first observer
 * callback, whichever runs first, and both paths check isInitialized so only one instance exists.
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
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.components.recycleview.adapter.TimetableTimelineAdapter
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.CourseEventModel
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.databinding.FragmentEventsStudentBinding
import org.lanritra.isstag.repository.CourseEventsRepository
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.utils.checkWsAvailability
import org.lanritra.isstag.utils.isTokenRenewable
import org.lanritra.isstag.viewmodel.CourseEventsViewModel
import org.lanritra.isstag.viewmodel.CourseEventsViewModelFactory
import org.lanritra.isstag.viewmodel.StagUserViewModel
import org.lanritra.isstag.viewmodel.StagUserViewModelFactory
import timber.log.Timber

class EventsStudentFragment : Fragment() {
    /**
     * Reassigned on every onCreateView, so later uses in onStart and in the callbacks reach the
     * current view's widgets.
     */
    private lateinit var binding: FragmentEventsStudentBinding

    private lateinit var mStagViewModel: StagUserViewModel
    private lateinit var mCourseEventsViewModel: CourseEventsViewModel
    /**
     * Kept as a fragment field, so it outlives a destroyed view and is attached again to the new
     * RecyclerView in onStart.
     */
    private lateinit var timetableTimelineAdapter: TimetableTimelineAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = FragmentEventsStudentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = context
        val activity = activity
        // If either is null, nothing below runs: no view models, no observer and no refresh
        // listener. onStart still attaches an empty adapter.
        if (context != null && activity != null) {

            val application = activity.application

            this.initDataSources(context, application)

        } else {
            Timber.e(
                "Problem with initializing data sources - Context is null: ${context == null}, " +
                        "Activity is null: ${activity == null}"
            )
        }

    }

    override fun onStart() {
        super.onStart()

        // Skips creation when the observer has already built the adapter, so the list is never
        // swapped for an empty one.
        if (!::timetableTimelineAdapter.isInitialized) {
            timetableTimelineAdapter = TimetableTimelineAdapter(
                true,
                { department, course ->
                    EventsStudentFragmentDirections.actionTimetableStudentFragmentToCourseDetailFragment(
                        department,
                        course
                    )
                },
                findNavController()
            )
        }

        // Assigned on every start, not only at creation, because a recreated view brings a new
        // RecyclerView with no adapter.
        binding.rvFesItems.adapter = timetableTimelineAdapter
    }

    private fun initDataSources(context: Context, application: Application) {
        // The layout manager is set before any data can arrive, since the RecyclerView cannot lay
        // out items without one.
        binding.rvFesItems.layoutManager = LinearLayoutManager(application)

        val stagUserDatabase = getStagUserDatabase(context)
        val stagUserRepository = StagUserRepository(
            stagUserDatabase.stagUserDao,
            stagUserDatabase.stagTokenDao
        )

        // Scoped to this fragment, so the factory is used only when the fragment's ViewModelStore
        // has no StagUserViewModel yet.
        mStagViewModel =
            ViewModelProviders.of(this, StagUserViewModelFactory(application, stagUserRepository))
                .get(StagUserViewModel::class.java)

        val stagTokenModel = mStagViewModel.stagToken
        // With no usable token, the list is never initialized. The three flags clear the task, so
        // Back cannot return to this screen.
        if (stagTokenModel == null || isTokenRenewable(context, stagTokenModel)) {
            val intent = Intent(context, StartActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } else {
            this.initializeTimetableEventsList(stagTokenModel, context, application)
        }
    }

    private fun initializeTimetableEventsList(
        stagTokenModel: StagTokenModel,
        context: Context,
        application: Application
    ) {
        val stagDatabase = getStagDatabase(context)
        // The web-service base URL comes from the token, so events are fetched from that token's
        // school.
        val courseEventsRepository = CourseEventsRepository(
            stagTokenModel.schoolWsUrl,
            context,
            stagDatabase.eventsDao,
            stagDatabase.refreshDao
        )

        mCourseEventsViewModel = ViewModelProviders.of(
            this,
            CourseEventsViewModelFactory(application, courseEventsRepository)
        ).get(CourseEventsViewModel::class.java)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and never touch
        // a stale binding.
        mCourseEventsViewModel.studentEvents.observe(viewLifecycleOwner,
            { courseEvents ->
                if (!::timetableTimelineAdapter.isInitialized) {
                    timetableTimelineAdapter =
                        TimetableTimelineAdapter(
                            true,
                            { department, course ->
                                EventsStudentFragmentDirections.actionTimetableStudentFragmentToCourseDetailFragment(
                                    department,
                                    course
                                )
                            },
                            findNavController()
                        )
                    binding.rvFesItems.adapter = timetableTimelineAdapter
                }

                // compareValuesBy compares date first and falls back to timeFrom only on equal
                // dates. Nulls sort before values, so an undated event, then the 8:00 event, then
                // the 10:00 event on the same day come out in that order.
                timetableTimelineAdapter.refreshData(
                    courseEvents.sortedWith(
                        Comparator { model0: CourseEventModel, model1: CourseEventModel ->
                            // Events without a date are placed first.
                            compareValuesBy(model0, model1, { it.date }, { it.timeFrom })
                        })
                )

                // Checks the unsorted list, which has the same size as the sorted one. The empty
                // label shows for zero events and hides otherwise.
                binding.tvFesNoEvents.visibility =
                    if (courseEvents.isEmpty()) View.VISIBLE else View.GONE
            })

        // Read once and captured by the swipe listener below. Later swipes reuse this value, and a
        // null teacher sends null name and id.
        val teacherStagUserInfo = mStagViewModel.getTeacherStagUserInfo()
        val clFes = binding.clFes
        // The refresh runs only when checkWsAvailability returns true. The last argument is false
        // here and true for swipes.
        if (checkWsAvailability(context, stagTokenModel, clFes)) {
            mCourseEventsViewModel.refreshCourseEvents(
                clFes,
                stagTokenModel.token,
                mStagViewModel.getStudentStagUserInfos().map { it.userName },
                teacherStagUserInfo?.userName,
                teacherStagUserInfo?.ucitIdno?.toString(),
                false
            )
        }

        binding.srlFes.setOnRefreshListener {
            val clFesInner = binding.clFes
            if (checkWsAvailability(context, stagTokenModel, clFesInner)) {
                mCourseEventsViewModel.refreshCourseEvents(
                    clFesInner,
                    stagTokenModel.token,
                    mStagViewModel.getStudentStagUserInfos().map { it.userName },
                    teacherStagUserInfo?.userName,
                    teacherStagUserInfo?.ucitIdno?.toString(),
                    true
                )
            }

            // The spinner is cleared right after the call, whether or not the availability check
            // passed and before any refresh finishes.
            binding.srlFes.isRefreshing = false
        }
    }

}
