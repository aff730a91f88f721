/*
 * Checks the guards every screen shares when MainActivity opens it through openScreen. With no
 * token, or an expired one, the activity starts StartActivity. When offline, a screen shows a
 * snackbar and starts nothing. Started activities are read from the application's shadow, which
 * queues each started intent until it is taken. The offline test also runs ConnectivityInterceptor
 * in a plain OkHttpClient to check the code it answers with when there is no network.
 */
package org.lanritra.isstag.fragments

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.core.os.bundleOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.network.interceptor.ConnectivityInterceptor
import org.lanritra.isstag.testing.StubServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 12: the guards the screens share. */
@RunWith(RobolectricTestRunner::class)
class ScreenGuardsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Drains the queue. generateSequence stops at the first null and each taken intent is removed,
     * so the next call sees only activities started after this one.
     */
    private fun startedActivities() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    @Test
    fun everyScreenWithoutATokenGoesToStartActivity() {
        // Clearing the user database removes the stored token for every screen below.
        runBlocking(Dispatchers.IO) { getStagUserDatabase(context).clearAllTables() }
        // Only the course detail needs arguments; takeIf passes null for every other destination.
        val detailArgs = bundleOf("department" to "KIV", "course" to "PPA1")
        listOf(R.id.timetableStudentFragment, R.id.timetableTeacherFragment, R.id.examDatesStudentFragment,
            R.id.courseFinishedFragment, R.id.courseDetailFragment).forEach { destination ->
            openScreen(destination, detailArgs.takeIf { destination == R.id.courseDetailFragment })
            // the dashboard (start screen) and then the screen itself
            val started = startedActivities()
            // Exactly two per destination, because the queue was drained after the previous one.
            assertEquals(2, started.size)
            // Each start must target StartActivity with FLAG_ACTIVITY_CLEAR_TASK set, so the task
            // holding MainActivity is cleared.
            assertTrue(started.all {
                it.component!!.className == StartActivity::class.java.name && it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0
            })
        }
    }

    @Test
    fun anExpiredTokenGoesToStartActivity() {
        // Sign-in stores a valid token, which is then replaced by a copy that expired a minute
        // ago; copy keeps every other field.
        val token = StubServer.signIn(context, "novak")
        runBlocking(Dispatchers.IO) {
            getStagUserDatabase(context).stagTokenDao.insertToken(token.copy(dateExpiration = LocalDateTime.now().minusMinutes(1)))
        }
        openScreen(R.id.dashboardFragment)
        // Only the dashboard is opened, so exactly one StartActivity start is expected.
        assertEquals(listOf(StartActivity::class.java.name), startedActivities().map { it.component!!.className })
    }

    @Test
    fun offlineTheScreenShowsASnackbarAndRequestsAnswer600() {
        StubServer.signIn(context, "novak")
        // A null active network makes the device look offline.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = openScreen(R.id.dashboardFragment)
        // The snackbar text is expected inside the dashboard's root layout.
        waitFor { activity.findViewById<View>(R.id.clFd).shows("No internet connection") }
        // Being offline is not handled like a missing session: nothing is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // StubServer.start() yields the base URL that the path is appended to.
        val request = Request.Builder().url(StubServer.start() + "customers").build()
        val response = OkHttpClient.Builder().addInterceptor(ConnectivityInterceptor(context)).build().newCall(request).execute()
        // 600 is the code the test expects the interceptor to answer with while offline.
        assertEquals(600, response.code())
    }
}
