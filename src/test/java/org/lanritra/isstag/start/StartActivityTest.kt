/*
 * Walks StartActivity's onboarding, whose Compose screens are labelled "Step n of 4", and
 * LoginActivity, whose WebView page load is replayed through its WebViewClient. Robolectric only
 * records started activities, so each hand-off reads the intent from nextStartedActivity and
 * builds the next activity from it, and tearDown destroys everything build created. passLoginPage
 * feeds the page either the server's redirect, which carries the ticket, or the bare originalURL
 * without the needed parameters. The first test starts from empty storage; the second seeds
 * storage with signedInWithStepsDone so that the stored state selects a later step.
 */
package org.lanritra.isstag.start

import android.Manifest
import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lanritra.isstag.activities.LoginActivity
import org.lanritra.isstag.activity.MainActivity
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.components.recycleview.adapter.SchoolAdapter
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.robolectric.Shadows.shadowOf
import storage.TokenStore
import storage.appDataStore

@RunWith(AndroidJUnit4::class)
class StartActivityTest {

    /**
     * Empty rule: activities are built by Robolectric, and the rule only finds nodes in their
     * compositions.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = resetStoredData()

    @After
    fun tearDown() = destroyBuilt()

    /**
     * By default an intent with no extras, which leaves the stored state to choose the first step.
     */
    private fun start(intent: Intent = Intent(context, StartActivity::class.java)) = build(StartActivity::class.java, intent)

    private fun started(activity: StartActivity): Intent {
        // Waiting for idle first lets a click's work start the next activity before the started
        // intent is taken from the shadow.
        compose.waitForIdle()
        return shadowOf(activity).nextStartedActivity
    }

    /** Passes the login page for the intent's school as the WebView would; returns the finished LoginActivity. */
    private fun passLoginPage(intent: Intent, withTicket: Boolean, caller: StartActivity? = null): LoginActivity {
        // The login page URL that the WebView loads comes from this intent, for example its
        // "schoolUrl" extra.
        val login = build(LoginActivity::class.java, intent).get()
        // Set only on the for-result path, so that LoginActivity has a caller to return its result
        // to.
        caller?.let { shadowOf(login).setCallingActivity(it.componentName) }
        // The WebView is found depth-first from the decor view; !! fails the test if there is
        // none.
        val webView = login.window.decorView.findView(WebView::class.java)!!
        val loaded = shadowOf(webView).lastLoadedUrl
        // With a ticket, the server's Location header is taken without following it. Without a
        // ticket, the URL-decoded originalURL is used, which is the return address with no login
        // parameters.
        val url = if (withTicket) loginRedirect(loaded) else URLDecoder.decode(loaded.substringAfter("originalURL="), "UTF-8")
        // Calling onPageFinished directly stands for the WebView reaching that URL, which is the
        // point where LoginActivity handles the redirect.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        // LoginActivity must finish whether or not the ticket was present.
        assertTrue(login.isFinishing)
        return login
    }

    @Test
    fun newUserGoesThroughTheFourStepsToMainActivity() {
        // A test WorkManager is needed so that the unique "notifications" work can be queried at
        // the end.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val first = start()
        compose.onNodeWithText("Step 1 of 4").assertExists()
        compose.onNodeWithText("Accept").performClick()
        compose.onNodeWithText("Step 2 of 4").assertExists()

        lateinit var list: RecyclerView
        // Schools load asynchronously, so the test polls for up to 5 s until the list has at least
        // two rows. The list is looked up again on every poll.
        compose.waitUntil(5000) {
            list = first.get().window.decorView.findView(RecyclerView::class.java)!!
            (list.adapter?.itemCount ?: 0) >= 2
        }
        compose.waitForIdle()
        (list.findViewHolderForAdapterPosition(0) as SchoolAdapter.SchoolsViewHolder).llSchoolItem!!.performClick()
        val loginIntent = started(first.get())
        assertEquals(LoginActivity::class.java.name, loginIntent.component!!.className)
        // The first StartActivity is destroyed so that its composition no longer answers the node
        // lookups of the next one.
        first.pause().stop().destroy()

        // A redirect without the ticket brings the user back to the school list with the failure
        val again = start(shadowOf(passLoginPage(loginIntent, withTicket = false)).nextStartedActivity)
        compose.onNodeWithText("Step 2 of 4").assertExists()
        compose.onNodeWithText("URL does not have any params needed", substring = true).assertExists()
        again.pause().stop().destroy()

        // The same login intent is replayed, this time through the server redirect with the
        // ticket.
        val login = passLoginPage(loginIntent, withTicket = true)
        assertEquals(1, shadowOf(login).resultCode)
        val tokenStore = TokenStore(context, context.appDataStore)
        val token = runBlocking { tokenStore.token() }!!
        // The school URL passed to LoginActivity becomes the stored token's schoolWsUrl.
        assertEquals(loginIntent.getStringExtra("schoolUrl"), token.schoolWsUrl)
        // Expiry more than 89 days ahead, consistent with a ticket kept for about 90 days.
        assertTrue(token.dateExpiration.isAfter(LocalDateTime.now().plusDays(89)))
        assertEquals(listOf("ST", "VY"), runBlocking { tokenStore.userInfos() }.map { it.role }.sorted())

        val next = start(shadowOf(login).nextStartedActivity).get()
        compose.onNodeWithText("Step 4 of 4").assertExists()
        // The notification permission is granted before Continue is clicked. The test then expects
        // MainActivity and exactly one "notifications" unique work.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.onNodeWithText("Continue").performClick()
        assertEquals(MainActivity::class.java.name, started(next).component!!.className)
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("notifications").get().size)
    }

    @Test
    fun storedStateDecidesTheStepAndTheLoginStepReturnsTheResult() {
        signedInWithStepsDone()
        val done = start()
        // With every step done and a valid token, StartActivity goes straight to MainActivity and
        // finishes.
        assertEquals(MainActivity::class.java.name, started(done.get()).component!!.className)
        assertTrue(done.get().isFinishing)
        done.pause().stop().destroy()

        // The copy keeps the signed-in token's fields but sets its expiry to yesterday, so the
        // stored state selects the sign-in step for that school.
        val token = signedInWithStepsDone()
        runBlocking(Dispatchers.IO) {
            getStagUserDatabase(context).stagTokenDao.insertToken(token.copy(dateExpiration = LocalDateTime.now().minusDays(1)))
        }
        val expired = start()
        compose.onNodeWithText("Step 3 of 4").assertExists()
        compose.onNodeWithText("Sign in again to ${token.schoolName}").assertExists()
        expired.pause().stop().destroy()

        signedInWithStepsDone()
        // The invalidateToken extra leads to the sign-in step even though the stored token is
        // still valid.
        val invalidate = Intent(context, StartActivity::class.java).putExtra("invalidateToken", true)
        val activity = start(invalidate).get()
        compose.onNodeWithText("Sign in").performClick()
        val forResult = shadowOf(activity).nextStartedActivity
        val failed = passLoginPage(forResult, withTicket = false, caller = activity)
        // Robolectric does not deliver results between activities, so the failed LoginActivity's
        // result intent is handed back with code 2.
        shadowOf(activity).receiveResult(forResult, 2, shadowOf(failed).resultIntent)
        compose.onNodeWithText("URL does not have any params needed", substring = true).assertExists()

        compose.onNodeWithText("Sign in").performClick()
        // Result code 1 with no data is enough for StartActivity to move on to MainActivity.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, 1, null)
        assertEquals(MainActivity::class.java.name, started(activity).component!!.className)
    }
}
