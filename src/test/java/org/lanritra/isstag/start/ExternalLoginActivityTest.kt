package org.lanritra.isstag.start

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import data.IssAppSettingsRepository
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.activity.external.ExternalLoginActivity
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.repository.CourseEventsRepository
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.testing.StubServer
import org.robolectric.Shadows.shadowOf
import storage.TokenStore
import storage.appDataStore

@RunWith(AndroidJUnit4::class)
class ExternalLoginActivityTest {

    /**
     * Empty rule: activities come from Robolectric's build, and the rule only looks up nodes in
     * their compositions.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use makes a new TokenStore over the same appDataStore.
     */
    private val tokenStore get() = TokenStore(context, context.appDataStore)

    @Before
    fun setUp() {
        // Must run before the edit below, because resetStoredData clears the whole DataStore.
        resetStoredData()
        runBlocking {
            context.appDataStore.edit {
                it[IssAppSettingsRepository.SCHOOL_NAME] = "ZCU"
                // start returns the URL of the server already running in this JVM and starts it on
                // first use.
                it[IssAppSettingsRepository.SCHOOL_URL] = StubServer.start()
            }
        }
    }

    @After
    fun tearDown() = destroyBuilt()

    /**
     * build runs the activity through setup and registers it for destroyBuilt; get returns the
     * activity itself.
     */
    private fun redirect(uri: String) =
        build(ExternalLoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get()

    private fun login(user: String): String {
        val (ticket, info) = StubServer.login(user)
        // The Base64 user info can contain characters such as '+', '/' and '=', so it is
        // URL-encoded again for the redirect; login returns it decoded.
        val activity = redirect("issma://login?stagUserTicket=$ticket&stagUserInfo=${URLEncoder.encode(info, "UTF-8")}")
        // Every successful redirect must finish with result code 1 and start StartActivity next.
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals(StartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        return ticket
    }

    /**
     * Returns null when the key was never set or has been cleared.
     */
    private fun privacyAccepted() = runBlocking { context.appDataStore.data.first()[IssAppSettingsRepository.PRIVACY_ACCEPTED] }

    @Test
    fun redirectStoresTicketAndBothUserInfosWhereTheProgramFindsThem() {
        val ticket = login("novak")
        val database = getStagUserDatabase(context)
        val repository = StagUserRepository(database.stagUserDao, database.stagTokenDao)
        assertEquals(ticket, repository.stagToken!!.token)
        assertEquals(StubServer.start(), repository.stagToken!!.schoolWsUrl)
        // Both infos are kept in order: the student role "ST" first, then the "VY" role.
        assertEquals(listOf("A20B0001P" to "ST", "NOVAKJ" to "VY"), repository.stagUserInfos.map { it.userName to it.role })

        // The dashboard's repository loads the student's events with that ticket
        val stagDatabase = getStagDatabase(context)
        val events = CourseEventsRepository(repository.stagToken!!.schoolWsUrl, context, stagDatabase.eventsDao, stagDatabase.refreshDao)
        // Only the user names from getStudentUserInfo are passed, as the dashboard would pass
        // them.
        runBlocking { events.refreshStudentEvents(ticket, repository.getStudentUserInfo().map { it.userName }, true, true) }
        // A lower bound, so the check does not depend on the exact number of events the server
        // returns.
        assertTrue(runBlocking(Dispatchers.IO) { stagDatabase.eventsDao.getCourseEvents() }.size >= 2)
    }

    @Test
    fun anotherUsersLoginFirstClearsTheEarlierUsersData() {
        login("novak")
        // The flag is set between the two logins of the same user, so the second login must keep
        // it.
        runBlocking { context.appDataStore.edit { it[IssAppSettingsRepository.PRIVACY_ACCEPTED] = true } }
        login("novak")
        assertEquals(true, privacyAccepted())

        // A different user's login must replace the earlier user's infos and token and clear the
        // privacy flag, which privacyAccepted then reads as null.
        val ticket = login("svoboda")
        assertEquals(listOf("A21B0002P"), runBlocking { tokenStore.userInfos() }.map { it.userName })
        assertEquals(ticket, runBlocking { tokenStore.token() }!!.token)
        assertNull(privacyAccepted())
    }

    @Test
    fun wrongSchemeOrMissingUserInfoFailsWithItsMessageAndStoresNothing() {
        val (ticket, info) = StubServer.login()
        // An https scheme must give the unexpected-URI message, and an issma redirect without
        // stagUserInfo must give the login-failure message.
        val cases = mapOf(
            "https://login?stagUserTicket=$ticket&stagUserInfo=${URLEncoder.encode(info, "UTF-8")}" to R.string.welcome_external_login_unexpected_uri_message,
            "issma://login?stagUserTicket=$ticket" to R.string.welcome_external_login_fail_log_message
        )
        for ((uri, message) in cases) {
            val activity = redirect(uri)
            // Result code 2 carries the message in the "login_fail_message" extra.
            assertEquals(2, shadowOf(activity).resultCode)
            assertEquals(context.getString(message), shadowOf(activity).resultIntent.getStringExtra("login_fail_message"))
            assertNull(runBlocking { tokenStore.token() })
            assertEquals(0, runBlocking { tokenStore.userInfos() }.size)
        }

        // With privacy accepted and a login endpoint stored, the failed redirect's follow-on
        // intent must open StartActivity at the sign-in step and show the failure message.
        runBlocking {
            context.appDataStore.edit {
                it[IssAppSettingsRepository.PRIVACY_ACCEPTED] = true
                it[IssAppSettingsRepository.LOGIN_ENDPOINT] = "${StubServer.start()}ws/login"
            }
        }
        // Robolectric only records the started activity, so the test builds StartActivity itself
        // from the recorded intent.
        val failed = shadowOf(redirect("issma://login?stagUserTicket=$ticket")).nextStartedActivity
        build(StartActivity::class.java, failed)
        compose.onNodeWithText("Step 3 of 4").assertExists()
        compose.onNodeWithText(context.getString(R.string.welcome_external_login_fail_log_message)).assertExists()
    }
}
