/*
 * Opens each screen through openScreen, as MainActivity hosts it, signed in to StubServer as users
 * with different data. novak has events, finished courses and exam dates; dvorak gets empty
 * answers; svoboda has no teacher events. Views are found by id and checked with shows, rows and
 * isShown. Every wait goes through waitFor or settle, which run the main looper while database and
 * network work finish. The stag and external databases are cleared before each test and at each
 * sign-in. storeEvents and a stored course detail put cached rows in the database, to test how
 * screens combine them with fetched data.
 */
package org.lanritra.isstag.fragments

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.runner.RunWith
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.MainActivity
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.data.database.getExternalDatabase
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.CourseDetailModel
import org.lanritra.isstag.data.model.CourseEventModel
import org.lanritra.isstag.testing.StubServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.hypeapp.materialtimelineview.MaterialTimelineView

/** Jobs 1-9: each screen as MainActivity hosts it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScreensTest {
    /**
     * The Robolectric application, used for resources and databases.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun clearData() {
        runBlocking(Dispatchers.IO) {
            getStagDatabase(context).clearAllTables()
            getExternalDatabase(context).clearAllTables()
        }
    }

    private fun signIn(user: String) {
        // Clearing first keeps the previous user's cached rows off the next screen.
        clearData()
        StubServer.signIn(context, user)
    }

    /** [user]'s empty answer leaves [destination] with its no-data text. */
    private fun assertNoData(user: String, destination: Int, noDataText: Int) {
        // Waits a fixed second, since an empty answer gives no condition to wait on.
        signIn(user)
        val screen = openScreen(destination)
        settle(1000)
        assertTrue(screen.findViewById<View>(noDataText).isShown)
    }

    private fun assertOpensDetail(activity: MainActivity, department: String, course: String) {
        // Gives the navigation started by the click time to commit before the back stack is read.
        settle(100)
        val entry = activity.navController.currentBackStackEntry!!
        assertEquals(R.id.courseDetailFragment, entry.destination.id)
        // Department and course are compared as a pair, so one assertion reports both.
        assertEquals(department to course, entry.arguments!!.getString("department") to entry.arguments!!.getString("course"))
    }

    /**
     * Only the attached child views in layout order, not every item of the adapter.
     */
    private val RecyclerView.rows get() = (0 until childCount).map { getChildAt(it) }

    /**
     * Computed when the test instance is made, so it is tomorrow relative to the run.
     */
    private val tomorrow = LocalDate.now().plusDays(1)

    /** Stores events beside the fetched ones, as a refresh within the update interval keeps them. */
    private fun storeEvents(vararg events: CourseEventModel) =
        runBlocking(Dispatchers.IO) { getStagDatabase(context).eventsDao.insertCourseEvents(events.toList()) }

    /**
     * The course serves as both code and name, and the event lasts one hour from the given hour;
     * from = 8 gives 8:00 to 9:00. Owner ST or TE sets which timetable the event lands on in these
     * tests.
     */
    private fun event(course: String, owner: String, date: LocalDate?, from: Int) =
        CourseEventModel(0, 0, course, "KIV", course, "UC", "UC-113", "Cv", LocalTime(from, 0), LocalTime(from + 1, 0), date, owner)

    @Test
    fun dashboardShowsTheNextTwoEvents() {
        signIn("novak")
        val rows = openScreen(R.id.dashboardFragment).findViewById<RecyclerView>(R.id.rvFdNearestItems)
        // novak's dashboard is expected to show the next two events.
        waitFor { rows.childCount == 2 }
        assertTrue(rows.shows("KIV/PPA1"))
        // dvorak's empty answer shows the no-events text, and the stag database then holds only
        // what is stored next.
        assertNoData("dvorak", R.id.dashboardFragment, R.id.tvFdNoEvents)
        // an undated event comes first
        storeEvents(event("ZOS", "ST", null, 8), event("PPA2", "ST", tomorrow, 8))
        // Opening again shows the stored events beside dvorak's empty answer.
        val stored = openScreen(R.id.dashboardFragment).findViewById<RecyclerView>(R.id.rvFdNearestItems)
        waitFor { stored.childCount == 2 }
        // Undated ZOS comes before PPA2, dated tomorrow.
        assertTrue(stored.rows[0].shows("KIV/ZOS"))
    }

    @Test
    fun studentTimetableShowsTheTimelineAndARowOpensItsCourse() {
        signIn("novak")
        val activity = openScreen(R.id.timetableStudentFragment)
        val timeline = activity.findViewById<RecyclerView>(R.id.rvFesItems)
        // header row, date line, row, date line, row
        waitFor { timeline.childCount == 5 }
        // PPA1 is in the first row and MA1 in the last.
        assertTrue(timeline.rows[0].shows("KIV/PPA1") && timeline.rows[4].shows("KMA/MA1"))
        // the rows' content starts right of the timeline's line and dot
        assertTrue(timeline.rows.all { it.paddingStart == (32 * context.resources.displayMetrics.density).toInt() })
        // Tapping the row's text opens the course detail for MA1.
        timeline.rows[4].findViewById<View>(R.id.tvRowItem).performClick()
        assertOpensDetail(activity, "KMA", "MA1")
        // findViewById can give null until the detail is laid out, hence the nullable check.
        waitFor { activity.findViewById<View?>(R.id.srlFcd)?.shows("Matematická analýza 1") == true }
        // Back returns to the timetable, then to the dashboard, then ends the activity
        listOf(R.id.timetableStudentFragment, R.id.dashboardFragment).forEach {
            // Each onBackPressed pops one destination.
            activity.onBackPressed()
            settle(100)
            assertEquals(it, activity.navController.currentDestination!!.id)
        }
        // Back on the dashboard the activity is not yet finishing; the next Back finishes it.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNoData("dvorak", R.id.timetableStudentFragment, R.id.tvFesNoEvents)
        // an undated event heads the timeline
        storeEvents(event("ZOS", "ST", null, 8), event("PPA2", "ST", tomorrow, 9))
        val stored = openScreen(R.id.timetableStudentFragment).findViewById<RecyclerView>(R.id.rvFesItems)
        // Only the two stored events show, ZOS first.
        waitFor { stored.childCount == 2 }
        assertTrue(stored.rows[0].shows("KIV/ZOS") && stored.rows[1].shows("KIV/PPA2"))
        // a later event: the rebound last row is now in the middle of the line (header, row, date line, row)
        storeEvents(event("UPS", "ST", tomorrow.plusDays(1), 9))
        // A third event rebinds the former last row in place.
        waitFor { stored.childCount == 4 }
        // Rows 1 and 3 are the two dated events; PPA2, previously last, must now be drawn as a
        // middle point.
        assertEquals(listOf(MaterialTimelineView.POSITION_MIDDLE, MaterialTimelineView.POSITION_LAST),
            listOf(1, 3).map { stored.rows[it].findViewById<MaterialTimelineView>(R.id.tvRowItem).position })
    }

    @Test
    fun teacherTimetableShowsTheTeachersEvents() {
        signIn("novak")
        val timeline = openScreen(R.id.timetableTeacherFragment).findViewById<RecyclerView>(R.id.rvFetItems)
        // Waits on DB1, which the teacher timetable is expected to list.
        waitFor { timeline.shows("KIV/DB1") }
        assertTrue(timeline.shows("KIV/PPA1"))
        // MA1 is novak's student event, so it must not appear on the teacher timetable.
        assertFalse(timeline.shows("KMA/MA1"))
        // svoboda has no teacher events, so the teacher timetable shows its no-data text.
        assertNoData("svoboda", R.id.timetableTeacherFragment, R.id.tvFetNoEvents)
        // Owner TE puts these events on the teacher timetable.
        storeEvents(event("ZOS", "TE", null, 14), event("DB2", "TE", tomorrow, 14))
        val stored = openScreen(R.id.timetableTeacherFragment).findViewById<RecyclerView>(R.id.rvFetItems)
        waitFor { stored.shows("KIV/DB2") }
        // The undated ZOS heads the teacher timetable too.
        assertTrue(stored.rows[0].shows("KIV/ZOS"))
    }

    @Test
    fun courseDetailShowsTheCourse() {
        signIn("novak")
        val detail = openScreen(R.id.courseDetailFragment, bundleOf("department" to "KIV", "course" to "PPA1"))
            .findViewById<View>(R.id.srlFcd)
        // Waits for the course's title from the server answer.
        waitFor { detail.shows("Počítače a programování 1") }
        // The other values the PPA1 answer is expected to show.
        assertTrue(listOf("KIV/PPA1", "6", "yes/no", "Základy algoritmizace").all { detail.shows(it) })
        // PPA1's answer leaves the prerequisites title hidden.
        assertFalse(detail.findViewById<View>(R.id.tvFcdPrerequisitesTitle).isShown)

        // A stored copy without texts hides their sections; the pulled refresh shows them
        runBlocking(Dispatchers.IO) {
            // A stored MA1 whose three text fields are null; opening the detail shows this copy
            // first.
            getStagDatabase(context).courseDao.insertCourseDetail(CourseDetailModel(
                "KMA", "MA1", "2024", "Matematická analýza 1", "Matematická analýza 1", true, true, 5, null, null, null))
        }
        val stored = openScreen(R.id.courseDetailFragment, bundleOf("department" to "KMA", "course" to "MA1"))
            .findViewById<SwipeRefreshLayout>(R.id.srlFcd)
        waitFor { stored.shows("KMA/MA1") }
        val titles = listOf(R.id.tvFcdCourseObjectivesTitle, R.id.tvFcdPrerequisitesTitle, R.id.tvFcdContentTitle)
        // With the texts null, none of the three section titles is shown.
        assertTrue(titles.none { stored.findViewById<View>(it).isShown })
        // pullDown starts the refresh that fetches MA1 from the server and fills the texts.
        stored.pullDown()
        waitFor { listOf("Limity, derivace", "Středoškolská matematika.", "Posloupnosti").all { stored.shows(it) } }
        assertTrue(titles.all { stored.findViewById<View>(it).isShown })
    }

    @Test
    fun finishedCoursesAreSortedAndOpenTheirCourse() {
        signIn("novak")
        val activity = openScreen(R.id.courseFinishedFragment)
        val courses = activity.findViewById<RecyclerView>(R.id.rvFcfItems)
        // Two finished courses are expected, one row each.
        waitFor { courses.childCount == 2 }
        // The first shown text of each row is the course, so this checks the sort order.
        assertEquals(listOf("KIV/UPA", "KMA/LA"), courses.rows.map { it.shownTexts()[0] })
        // UPA's row shows its exam line.
        assertTrue(courses.rows[0].shows("Exam: 1 20. 1. 2024"))
        // Tapping the row itself opens the detail for LA.
        courses.rows[1].performClick()
        assertOpensDetail(activity, "KMA", "LA")
        assertNoData("dvorak", R.id.courseFinishedFragment, R.id.tvFcfNoCourses)
    }

    @Test
    fun examDateSignsUpAndOffThroughTheServer() {
        signIn("novak")
        val dates = openScreen(R.id.examDatesStudentFragment).findViewById<RecyclerView>(R.id.rvFedsItems)
        // Three exam dates are expected.
        waitFor { dates.childCount == 3 }
        // sorted by start: KMA/MA1 in 3 days, KIV/PPA1 in 10 days, KMA/MA1 in 12 days
        val row = { dates.rows[1] }
        // Occupancy text, then whether register and unregister are enabled.
        val state = {
            row().run {
                listOf(findViewById<TextView>(R.id.tvEdriOccupancy).text.toString(),
                    findViewById<View>(R.id.btEdriRegister).isEnabled, findViewById<View>(R.id.btEdriUnregister).isEnabled)
            }
        }
        assertTrue(row().shows("KIV/PPA1"))
        // One of three places taken, with only register enabled.
        assertEquals(listOf("1/3", true, false), state())
        // Tapping the heading expands the row so its buttons can be tapped.
        row().findViewById<View>(R.id.viEdriHeadingBackground).performClick()
        row().findViewById<View>(R.id.btEdriRegister).performClick()
        // Waits for the server's answer: two of three places taken and the buttons swapped.
        waitFor { state() == listOf("2/3", false, true) }
        // A registered date's heading takes the success colour.
        assertEquals(ContextCompat.getColor(context, R.color.colorSuccessForeground),
            (row().findViewById<View>(R.id.viEdriHeadingBackground).background as ColorDrawable).color)
        // the reloaded row starts collapsed, its arrow at rest, and each tap toggles it
        val expanded = { row().findViewById<View>(R.id.tvEdriRoom).isShown }
        assertFalse(expanded())
        // No animation is set on the arrow after the reload.
        assertEquals(null, row().findViewById<View>(R.id.ivEdriExpand).animation)
        row().findViewById<View>(R.id.viEdriHeadingBackground).performClick()
        assertTrue(expanded())
        // Expanding the row leaves the registration state unchanged.
        assertEquals(listOf("2/3", false, true), state())
        row().findViewById<View>(R.id.viEdriHeadingBackground).performClick()
        assertFalse(expanded())
        // Expanded again so unregister can be tapped; the count then returns to 1/3.
        row().findViewById<View>(R.id.viEdriHeadingBackground).performClick()
        row().findViewById<View>(R.id.btEdriUnregister).performClick()
        waitFor { state() == listOf("1/3", true, false) }
        assertNoData("dvorak", R.id.examDatesStudentFragment, R.id.tvFedsNoExams)
    }

    @Test
    fun canteenShowsTodaysMealsAndTheirAllergens() {
        // The canteen needs no sign-in, only a running StubServer.
        StubServer.start()
        val screen = openScreen(R.id.canteenFragment).findViewById<View>(R.id.srlFc)
        // Four meals are expected today.
        waitFor { screen.findViewById<RecyclerView>(R.id.rvFcMeals).childCount == 4 }
        // the compote has no allergens
        assertTrue(listOf("Smažený sýr, hranolky", "68 / 85 / 125 CZK", "Allergens: 1, 3, 7", "Jablečný kompot",
            "7. Mléko - Mléko a výrobky z něj")
            .all { screen.shows(it) })
        // A second local server on a free port (0), answering every path with empty soups and main
        // courses.
        val emptyCanteen = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = """{"soups":[],"mainCourses":[]}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // The current canteen URL is saved and put back in finally, so later tests use
        // StubServer's canteen again.
        val canteenUrl = System.getProperty(StubServer.CANTEEN_URL_PROPERTY)
        try {
            System.setProperty(StubServer.CANTEEN_URL_PROPERTY, "http://127.0.0.1:${emptyCanteen.address.port}/")
            val empty = openScreen(R.id.canteenFragment).findViewById<View>(R.id.srlFc)
            // With nothing to list, the screen shows its empty text.
            waitFor { empty.shows("No meals today") }
            // The allergen legend stays hidden when there are no meals.
            assertFalse(empty.findViewById<View>(R.id.tvAllAllergensDescription).isShown)
        } finally {
            System.setProperty(StubServer.CANTEEN_URL_PROPERTY, canteenUrl)
            // stop(0) ends the server without waiting.
            emptyCanteen.stop(0)
        }
    }

    @Test
    fun aboutShowsTheVersion() {
        // The about text includes the version 1.0.
        assertTrue(openScreen(R.id.aboutFragment).findViewById<View>(R.id.tvFaInfo).shows("1.0"))
    }

    @Test
    fun logoutClearsBothDatabasesAndReturnsToStart() {
        signIn("novak")
        val activity = openScreen(R.id.dashboardFragment)
        // Waits for the dashboard load, so the stag database holds data before logout.
        waitFor { activity.findViewById<RecyclerView>(R.id.rvFdNearestItems).childCount == 2 }
        // Navigates to the logout destination directly, not through the drawer.
        activity.navController.navigate(R.id.logoutFragment)
        settle(100)
        // The redirect to StartActivity is read from the activity's shadow.
        assertEquals(StartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The clearing finishes after the redirect, so it is polled. A teacher lookup by id 1001
        // coming back null is taken as the stag data being gone.
        waitFor {
            runBlocking(Dispatchers.IO) {
                getStagUserDatabase(context).stagTokenDao.getStagToken() == null &&
                    getStagDatabase(context).eventsDao.getTeacherByTeacherId(1001) == null
            }
        }
    }
}
