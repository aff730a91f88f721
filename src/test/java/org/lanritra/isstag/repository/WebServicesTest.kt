/*
 * Exercises the program's repositories under Robolectric against the local HTTP server that
 * StubServer starts. Each test calls refresh methods that write Room tables, then reads the rows
 * back through the repositories' LiveData. setUp must run first: it stores a new token through
 * StubServer.signIn, which every repository getter reads, and it empties both Room databases so no
 * rows carry over from an earlier test. Because the repository properties are getters, each use
 * builds a new repository over the same databases. Every read goes through the read helper, which
 * pumps the main looper until a value arrives.
 */
package org.lanritra.isstag.repository

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lanritra.isstag.data.database.getExternalDatabase
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.testing.StubServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The repositories, built as the fragments build them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WebServicesTest {
    /**
     * Robolectric's application context, passed to every database getter and repository.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so getStagDatabase is called on each use and the result is never cached in this
     * class.
     */
    private val stagDb get() = getStagDatabase(context)
    /**
     * Set only in setUp; touching any repository getter before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var token: StagTokenModel
    /**
     * The one student user name passed wherever a refresh takes a list of students.
     */
    private val student = listOf("A20B0001P")

    /**
     * Only the events and exams repositories get refreshDao, the table that checkInterval
     * backdates; the courses and canteen repositories are built without it.
     */
    private val events get() = CourseEventsRepository(token.schoolWsUrl, context, stagDb.eventsDao, stagDb.refreshDao)
    private val exams get() = ExamsRepository(token.schoolWsUrl, context, stagDb.examsDao, stagDb.refreshDao)
    private val courses get() = CoursesRepository(token.schoolWsUrl, context, stagDb.courseDao)
    /**
     * The canteen repository takes neither a school URL nor a ticket, and its data goes to the
     * external database rather than the STAG one.
     */
    private val canteen get() = CanteenRepository(context, getExternalDatabase(context).canteenDao)

    @Before
    fun setUp() {
        // signIn replaces the user database contents and returns a token that expires 90 days from
        // now.
        token = StubServer.signIn(context)
        // clearAllTables runs on the IO dispatcher because Room refuses to run it on the main
        // thread.
        runBlocking(Dispatchers.IO) {
            stagDb.clearAllTables()
            getExternalDatabase(context).clearAllTables()
        }
    }

    /**
     * Blocks until the LiveData delivers a non-null value. It observes forever, then for at most
     * 300 rounds idles the main looper and sleeps 10 ms, which is about 3 s plus idling time. A
     * delivered null counts as no value yet.
     */
    private fun <T> LiveData<T>.read(): T {
        var value: T? = null
        val observer = Observer<T> { value = it }
        observeForever(observer)
        // The loop always runs all 300 rounds, but once a value has arrived each round does
        // nothing.
        repeat(300) {
            if (value == null) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
            }
        }
        // The observer is removed before returning, so later reads of the same LiveData do not
        // keep earlier observers alive.
        removeObserver(observer)
        // If nothing arrived within the rounds, this throws NullPointerException and fails the
        // test.
        return value!!
    }

    /**
     * Each event id is paired with its owner type, so one event stored for both a student and a
     * teacher gives two entries; the set makes the comparison ignore order.
     */
    private fun allEvents() = events.allEvents.read().map { it.eventId to it.eventOwnerType }.toSet()

    /**
     * Reads the table afresh on every call, so it reflects the latest change. single throws if no
     * row or more than one row has this dateId.
     */
    private fun examRow(id: Long) = exams.examDates.read().single { it.dateId == id }

    @Test
    fun eventsOfStudentAndTeacherFillTheTables() = runBlocking {
        // Student and teacher events share one table; the owner types "ST" and "TE" keep, for
        // example, event 501 from both refreshes as separate rows.
        events.refreshStudentEvents(token.token, student, true, true)
        events.refreshTeacherEvents(token.token, "NOVAKJ", "1001", false, true)

        // The past event 504 is not sent; the teacher of the events is stored once
        assertEquals(setOf(501L to "ST", 502L to "ST", 503L to "ST", 501L to "TE", 502L to "TE", 505L to "TE"), allEvents())
        // 1001 is the same teacher id passed to refreshTeacherEvents above.
        assertEquals("Novák", events.getEventTeacher(1001)?.surname)
    }

    @Test
    fun examSignUpAndSignOffChangeTheStoredDate() {
        // Only the refresh is suspending; registerOnExam and unregisterFromExam are called outside
        // a coroutine, so they are plain functions.
        runBlocking { exams.refreshExamDates(token.token, student, true) }
        assertEquals(listOf(9001L, 9002L, 9003L), exams.examDates.read().map { it.dateId }.sorted())
        // The stored row starts unregistered with occupancy 1. Sign-up moves it to true and 2, and
        // sign-off brings it back to false and 1.
        assertEquals(false to 1, examRow(9001).let { it.registered to it.occupancy })

        // On success registerOnExam returns "OK"; on refusal it returns the date's
        // textRegUnregAllowState, as the next two assertions expect.
        assertEquals("OK", exams.registerOnExam(token.token, "A20B0001P", 9001, "cs"))
        assertEquals(true to 2, examRow(9001).let { it.registered to it.occupancy })
        // A full and a closed date are refused with their reason and stay as they were
        assertEquals(examRow(9002).textRegUnregAllowState, exams.registerOnExam(token.token, "A20B0001P", 9002, "cs"))
        assertEquals(examRow(9003).textRegUnregAllowState, exams.registerOnExam(token.token, "A20B0001P", 9003, "cs"))
        assertFalse(examRow(9002).registered || examRow(9003).registered)

        assertEquals("OK", exams.unregisterFromExam(token.token, "A20B0001P", 9001, "cs"))
        assertEquals(false to 1, examRow(9001).let { it.registered to it.occupancy })
    }

    @Test
    fun finishedCoursesAndCourseDetailsFillTheTables() = runBlocking {
        courses.refreshCoursesFinished(token.token, student)
        // associateBy keeps only the last row for each abbreviation, so the key check below does
        // not detect duplicate rows.
        val finished = courses.coursesFinished.read().associateBy { it.courseAbbreviation }
        assertEquals(setOf("UPA", "LA"), finished.keys)
        assertTrue(finished.getValue("UPA").hasExam)
        assertEquals(92.0, finished.getValue("UPA").exPoints)
        assertFalse(finished.getValue("LA").hasExam)

        // PPA1 is fetched with first argument true and no refresh beforehand, while MA1 is fetched
        // with false only after refreshCourseDetail stored it; together they cover both paths.
        val ppa1 = courses.getCourseDetail(true, token.token, "KIV", "PPA1", "cs").read()
        // Credits 6, taught in winter and not in summer are checked in one comparison.
        assertEquals(Triple(6, true, false), Triple(ppa1.credits, ppa1.isTaughtInWinter, ppa1.isTaughtInSummer))
        courses.refreshCourseDetail(token.token, "KMA", "MA1", "cs")
        assertEquals("Matematická analýza 1", courses.getCourseDetail(false, token.token, "KMA", "MA1", "cs").read().courseName)
    }

    @Test
    fun canteenMealsAndSchoolsComeFromTheHostSettings() = runBlocking {
        canteen.refreshMeals()
        val meals = canteen.meals.read()
        // Sorting makes the check independent of row order: three rows of type Meal and one of
        // type Soup.
        assertEquals(listOf("Meal", "Meal", "Meal", "Soup"), meals.map { it.foodType }.sorted())
        val svickova = meals.single { it.name.startsWith("Svíčková") }
        assertEquals(listOf(75, 95, 140), listOf(svickova.studentPrice, svickova.employeePrice, svickova.externalPrice))
        // The allergen ids are stored joined by a comma and a space.
        assertEquals("1, 3, 7, 9", svickova.allergensIds)
        // The text CanteenFragment splits: id=name=description joined by '|'
        assertEquals(listOf("1", "Lepek", "Obiloviny obsahující lepek"), svickova.allergens.split('|')[0].split('='))

        // getAllSchools can return null; the !! turns that into a test failure.
        val schools = StagUserRepository(getStagUserDatabase(context).stagUserDao, getStagUserDatabase(context).stagTokenDao)
            .getAllSchools(context)!!
        // This list is not sorted, so the schools must come back in the server's order.
        assertEquals(listOf("ZCU" to "A", "DEMO" to "N"), schools.map { it.nazevSkoly to it.provozniServer })
        // distinct collapses the URLs, so this asserts that every school carries the token's URL,
        // which signIn took from the first school.
        assertEquals(listOf(token.schoolWsUrl), schools.map { it.url }.distinct())
    }

    @Test
    fun failedOrOfflineRefreshLeavesTheTablesAsTheyWere() = runBlocking {
        // The tables are filled first with a valid ticket, giving rows that the failed refreshes
        // below must not touch.
        events.refreshStudentEvents(token.token, student, true, true)
        exams.refreshExamDates(token.token, student, true)
        courses.refreshCoursesFinished(token.token, student)
        courses.refreshCourseDetail(token.token, "KIV", "PPA1", "cs")
        canteen.refreshMeals()
        // The snapshot compares most results by value, but compares meals only by count. The
        // course detail is read with first argument false and an empty ticket.
        val before = listOf(allEvents(), exams.examDates.read(), courses.coursesFinished.read(),
            courses.getCourseDetail(false, "", "KIV", "PPA1", "cs").read(), canteen.meals.read().size)

        // A ticket that the server never issued.
        val unknownTicket = "not-issued"
        events.refreshStudentEvents(unknownTicket, student, true, true)
        exams.refreshExamDates(unknownTicket, student, true)
        courses.refreshCoursesFinished(unknownTicket, student)
        courses.refreshCourseDetail(unknownTicket, "KIV", "PPA1", "cs")
        // With no active network, even the refreshes that use the valid ticket below must leave
        // the tables unchanged. The canteen is tried only here because its refresh takes no
        // ticket.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        events.refreshStudentEvents(token.token, student, true, true)
        exams.refreshExamDates(token.token, student, true)
        courses.refreshCoursesFinished(token.token, student)
        courses.refreshCourseDetail(token.token, "KIV", "PPA1", "cs")
        canteen.refreshMeals()

        // Equal lists mean that no failed or offline refresh removed, added or changed a row.
        assertEquals(before, listOf(allEvents(), exams.examDates.read(), courses.coursesFinished.read(),
            courses.getCourseDetail(false, "", "KIV", "PPA1", "cs").read(), canteen.meals.read().size))
    }

    @Test
    fun refreshGoesToTheServerOnlyWhenForcedOrAfterTheInterval() {
        // Each case passes the refresh with its force flag as the lambda argument, a way to empty
        // the refreshed table, and a row counter. The teacher case passes true as its fourth
        // argument.
        checkInterval({ events.refreshStudentEvents(token.token, student, true, it) }, { stagDb.eventsDao.deleteAllCourseEvents() }) { events.allEvents.read().size }
        checkInterval({ events.refreshTeacherEvents(token.token, "NOVAKJ", "1001", true, it) }, { stagDb.eventsDao.deleteAllCourseEvents() }) { events.allEvents.read().size }
        checkInterval({ exams.refreshExamDates(token.token, student, it) }, { stagDb.examsDao.deleteAllExamDates() }) { exams.examDates.read().size }
    }

    /** A refresh is hard the first time, soft within MIN_UPDATE_INTERVAL_MINUTES of the last one, hard after it or when forced. */
    private fun checkInterval(refresh: suspend (Boolean) -> Unit, clear: () -> Unit, rows: () -> Int) = runBlocking {
        // With no refresh record yet, even an unforced refresh reaches the server and stores 3
        // rows.
        refresh(false)
        assertEquals(3, rows())
        // After each clear, the expected counts show whether the server was contacted. Backdated
        // 179 minutes and unforced gives 0 rows, 181 minutes gives 3, and a forced refresh just
        // now gives 3. So the interval lies between 179 and 181 minutes.
        for ((minutesAgo, force, expected) in listOf(Triple(179, false, 0), Triple(181, false, 3), Triple(0, true, 3))) {
            // The rows are emptied and the refresh time is rewritten in one IO block. The update
            // covers every row of refreshRecords, not only the one for this refresh.
            runBlocking(Dispatchers.IO) {
                clear()
                // Raw SQL through the open helper bypasses the DAO and stores Joda's ISO text of
                // the backdated time.
                stagDb.openHelper.writableDatabase.execSQL("UPDATE refreshRecords SET refreshTime = ?",
                    arrayOf<Any>(LocalDateTime.now().minusMinutes(minutesAgo).toString()))
            }
            refresh(force)
            // The message names the failing case, for example "181 minutes ago, forced: false".
            assertEquals("$minutesAgo minutes ago, forced: $force", expected, rows())
        }
    }
}
