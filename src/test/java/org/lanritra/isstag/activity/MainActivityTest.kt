/*
 * Drives MainActivity under Robolectric after signing a user in through StubServer, so the screens
 * find a stored session. It starts the activity in one of two ways. Tests that click the drawer's
 * Compose UI launch it through ActivityScenario with the empty Compose rule. Tests that check
 * lifecycle steps, new intents and the Koin-held view models use Robolectric's ActivityController.
 * novak is expected to be both student and teacher, while svoboda gets neither NFC dispatch nor
 * the teacher entry. Whichever scenario or controller a test made is kept in a field, so the
 * @After step can end it.
 */
package org.lanritra.isstag.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.analytics.FirebaseAnalytics
import common.hashUserId
import io.sentry.Sentry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import io.sentry.protocol.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.lanritra.isstag.App
import org.lanritra.isstag.R
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.fragments.AboutFragment
import org.lanritra.isstag.fragments.CanteenFragment
import org.lanritra.isstag.fragments.CourseFinishedFragment
import org.lanritra.isstag.fragments.DashboardFragment
import org.lanritra.isstag.fragments.EventsStudentFragment
import org.lanritra.isstag.fragments.EventsTeacherFragment
import org.lanritra.isstag.fragments.ExamDatesStudentFragment
import org.lanritra.isstag.testing.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import viewmodel.LocationViewModel
import viewmodel.NfcViewModel

/** Job 15: MainActivity hosts the screens under the drawer, sets the user, reads NFC, pauses location. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * An empty rule launches no activity of its own; it finds the Compose content of whatever
     * activity the test starts, which is why launch() goes through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The application cast to App, used for strings, shadows and StubServer sign-in.
     */
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Set only by launch(); it stays null in tests that use build().
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Set only by build(); torn down through pause, stop and destroy, in lifecycle order.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun deviceHasNfc() {
        // Set before every test, ahead of any launch, so NfcAdapter.getDefaultAdapter gives an
        // adapter whose shadow the NFC tests read.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    }

    @After
    fun closeActivity() {
        // Both calls are null-safe, so only the one the test created is ended.
        scenario?.close()
        controller?.pause()?.stop()?.destroy()
        compose.waitForIdle() // leaves no Compose work queued for the next test
    }

    /**
     * Sign-in comes before the launch so the activity starts with a stored token.
     */
    private fun launch(user: String) =
        StubServer.signIn(app, user).let { ActivityScenario.launch(MainActivity::class.java).also { scenario = it } }

    /**
     * setup() runs the activity through create, start, resume and visible synchronously, so it is
     * live when this returns.
     */
    private fun build(user: String) =
        StubServer.signIn(app, user).let { Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it } }

    /**
     * single() fails unless exactly one NavHostFragment is attached; its primary navigation
     * fragment is the screen currently shown.
     */
    private fun MainActivity.shown(): Fragment? =
        supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
            .childFragmentManager.primaryNavigationFragment

    private fun openFromDrawer(label: Int) {
        // Opens the drawer through the content description of its toggle.
        compose.onNodeWithContentDescription(app.getString(R.string.main_drawer_open)).performClick()
        // hasClickAction limits the match to clickable nodes, so the same label shown as plain
        // text elsewhere doesn't make the match ambiguous.
        compose.onNode(hasText(app.getString(label)) and hasClickAction()).performClick()
        // Lets navigation and recomposition finish before the caller inspects the shown fragment.
        compose.waitForIdle()
    }

    @Test
    fun showsDashboardEventsAndEachDrawerEntryOpensItsScreen() {
        val scenario = launch("novak")
        // Polls for up to 5000 ms. onActivity runs on the main thread, so the count is written
        // into a local, and a missing view or adapter counts as 0. Two items are what novak's
        // dashboard is expected to load.
        compose.waitUntil(5000) {
            var count = 0
            scenario.onActivity { count = it.findViewById<RecyclerView>(R.id.rvFdNearestItems)?.adapter?.itemCount ?: 0 }
            count == 2
        }
        // Before any drawer use, the start screen is the dashboard.
        scenario.onActivity { assertTrue(it.shown() is DashboardFragment) }
        // Each entry is opened from whatever screen the previous one left. Ending on the dashboard
        // also checks the return to the start screen.
        listOf(
            R.string.title_timetable_student to EventsStudentFragment::class,
            R.string.title_timetable_teacher to EventsTeacherFragment::class,
            R.string.title_exam_dates to ExamDatesStudentFragment::class,
            R.string.title_courses_finished to CourseFinishedFragment::class,
            R.string.title_canteen to CanteenFragment::class,
            R.string.title_about to AboutFragment::class,
            R.string.title_dashboard to DashboardFragment::class,
        ).forEach { (label, screen) ->
            openFromDrawer(label)
            // Compares the exact class, so a subclass of the expected fragment would fail.
            scenario.onActivity { assertEquals(screen, it.shown()!!::class) }
        }
    }

    @Test
    fun logoutEmptiesTheDatabasesAndReturnsToStart() {
        launch("novak")
        openFromDrawer(R.string.title_logout)
        // The redirect is checked at once, while the database wipe is awaited below because it
        // finishes later.
        assertEquals(StartActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val users = getStagUserDatabase(app)
        // Both the token and the user infos must be gone. The Room queries run on Dispatchers.IO
        // inside the poll.
        compose.waitUntil(5000) {
            runBlocking(Dispatchers.IO) { users.stagTokenDao.getStagToken() == null && users.stagUserDao.getUserInfos().isEmpty() }
        }
    }

    @Test
    fun analyticsGetsTheHashedIdAndRolesAndSentryTheUser() {
        // Sentry is initialised so configureScope has a scope holding the user the activity sets.
        // It is closed at the end so later tests don't share it.
        Sentry.init { it.dsn = "http://key@127.0.0.1:9/1" }
        build("novak")
        // The FirebaseAnalytics instance comes from Koin, the same one the activity used.
        val analytics = GlobalContext.get().get<FirebaseAnalytics>()
        // Analytics is expected to get only the hashed id, while Sentry below gets it unhashed.
        assertEquals(hashUserId("A20B0001P"), analytics.storedUserId)
        // locale is removed before comparing, so the check doesn't depend on the locale of the
        // test run.
        assertEquals(
            mapOf("university" to "ZCU", "is_student" to "true", "is_teacher" to "true", "is_other_role" to "false"),
            analytics.userProperties - "locale",
        )
        var user: User? = null
        // configureScope hands the current scope to the callback, which copies the user out.
        Sentry.configureScope { user = it.user }
        assertEquals("A20B0001P", user!!.id)
        // The school travels as user data rather than as a separate field.
        assertEquals(mapOf("school" to "ZCU"), user!!.data)
        Sentry.close()
    }

    @Test
    fun nfcRecordsAndUnknownTagReachTheViewModelForTheTeacher() {
        // novak can teach, so foreground dispatch is expected to be on and registered with this
        // very activity.
        val controller = build("novak")
        val nfc = GlobalContext.get().get<NfcViewModel>()
        assertTrue(nfc.isForegroundDispatchEnabled.value)
        assertSame(controller.get(), shadowOf(NfcAdapter.getDefaultAdapter(app)).enabledActivity)

        // Two text records in one message. The space inside the first record's text is expected to
        // be dropped.
        val message = NdefMessage(NdefRecord.createTextRecord("en", "1234 5678"), NdefRecord.createTextRecord("cs", "ABCD"))
        // newIntent delivers the intent through onNewIntent, as for a tag read while the activity
        // is in front.
        controller.newIntent(
            Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(message)),
        )
        // Both records end up in one scanned entry, in record order.
        assertEquals(listOf(listOf("12345678", "ABCD")), nfc.nfcScannedWithData.value.map { it.contents })

        // Byte order 04 A1. The expectations below read it as a1 04 and as 04 a1, which are 0xA104
        // = 41220 and 0x04A1 = 1185 in decimal.
        val id = byteArrayOf(0x04, 0xA1.toByte())
        // Tag.createMockTag(id, techList, techListExtras, cookie) is hidden: 1 = NfcA
        val tag = Tag::class.java.getMethod("createMockTag", ByteArray::class.java, IntArray::class.java,
            Array<Bundle>::class.java, Long::class.javaPrimitiveType)
            .invoke(null, id, intArrayOf(1), arrayOf(Bundle()), 0L) as Tag
        // Plain tag discovery carries the Tag and its raw id, with no NDEF message.
        controller.newIntent(
            Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id),
        )
        // single() shows that after the tag scan only one entry is held; the NDEF entry before it
        // is not kept alongside.
        val scanned = nfc.nfcScannedWithData.value.single()
        // The contents hold the id as one hex string without spaces, in the a1 04 order.
        assertEquals(listOf("a104"), scanned.contents)
        // The single generated record's payload lists the id four ways, then the tag's technology
        // names.
        assertEquals(
            "ID (hex): a1 04\nID (reversed hex): 04 a1\nID (dec): 41220\nID (reversed dec): 1185\nTechnologies: NfcA",
            String(scanned.message.records.single().payload),
        )
    }

    @Test
    fun studentGetsNoForegroundDispatchNorTeacherScreen() {
        // svoboda is expected to get neither NFC foreground dispatch nor the teacher timetable
        // entry.
        val scenario = launch("svoboda")
        assertFalse(GlobalContext.get().get<NfcViewModel>().isForegroundDispatchEnabled.value)
        // No activity is registered with the adapter for this user.
        scenario.onActivity { assertNull(shadowOf(NfcAdapter.getDefaultAdapter(it)).enabledActivity) }
        compose.onNodeWithContentDescription(app.getString(R.string.main_drawer_open)).performClick()
        // The opened drawer offers no clickable teacher timetable entry.
        compose.onNode(hasText(app.getString(R.string.title_timetable_teacher)) and hasClickAction()).assertDoesNotExist()
    }

    @Test
    fun locationUpdatesArePausedAndResumed() {
        // Granted before the activity is built, so the activity's location calls have the
        // permission from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = build("novak")
        val locationManager = controller.get().getSystemService(LocationManager::class.java)
        // GPS is reported enabled so a listener on that provider can be expected.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val location = GlobalContext.get().get<LocationViewModel>()
        // startLocationUpdates is private and reached by reflection. With permission and provider
        // in place it is expected to return true.
        val start = MainActivity::class.java.getDeclaredMethod("startLocationUpdates").apply { isAccessible = true }
        assertEquals(true, start.invoke(controller.get()))
        // A lambda, so each call reads the listeners as they are at that moment.
        val listeners = { shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER) }
        assertEquals(1, listeners().size)

        // Pausing must remove the only listener and clear the view model's in-progress flag.
        controller.pause()
        assertTrue(listeners().isEmpty())
        assertFalse(location.isLocationUpdatesInProgress.value)

        // Resuming registers exactly one listener again, not a second one beside an old one.
        controller.resume()
        assertEquals(1, listeners().size)
        assertTrue(location.isLocationUpdatesInProgress.value)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.7; longitude = 13.4 }
        // The simulated fix goes to the registered listener, and idling the main looper delivers
        // it before the latitude is read.
        shadowOf(locationManager).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()
        // A delta of 0.0 means the latitude must come through unchanged.
        assertEquals(49.7, location.lastLocation.value!!.latitude, 0.0)
    }
}
