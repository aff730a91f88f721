/*
 * Runs NotificationWorker directly through WorkManager's test builder and reads what it posted
 * from the NotificationManager shadow. The signed-in state decides the outcome. novak yields three
 * notifications and success. A ticket StubServer never issued yields retry plus a notice that
 * leads to StartActivity. No token at all yields failure, and dvorak yields retry with nothing
 * posted. A second run posts nothing already posted, so the app data store is cleared before each
 * test to start from nothing seen.
 */
package org.lanritra.isstag.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.testing.StubServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.appDataStore

@RunWith(RobolectricTestRunner::class)
class NotificationWorkerTest {
    /**
     * The application context the worker is built with.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = context.getSystemService(NotificationManager::class.java)
    /**
     * The shadow lists and looks up the notifications the worker posted.
     */
    private val notifications = shadowOf(manager)

    /**
     * Builds a fresh worker on each call and awaits doWork directly, without any scheduling.
     */
    private fun run() = runBlocking { TestListenableWorkerBuilder<NotificationWorker>(context).build().doWork() }

    /** Replaces the stored ticket with one the stand-in never issued. */
    private fun storeUnknownTicket(token: StagTokenModel) = runBlocking(Dispatchers.IO) {
        // Expires a day from now, so only the ticket, not the expiry, differs from a working
        // token.
        getStagUserDatabase(context).stagTokenDao.insertToken(token.copy(token = "unknown", dateExpiration = LocalDateTime.now().plusDays(1)))
    }

    @Before
    fun forgetSeenNotifications() {
        // Clearing every key forgets which notifications earlier tests posted.
        runBlocking { context.appDataStore.edit { it.clear() } }
    }

    @Test
    fun postsEachUnseenNotificationOnce() {
        StubServer.signIn(context, "novak")
        assertEquals(Result.success(), run())
        // Titles are compared as a set, so posting order doesn't matter.
        assertEquals(
            setOf("Zápis na termín", "Nová známka", "Změna místnosti"),
            notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet()
        )
        // Cancelling empties the manager but not the record of what was already posted, so the
        // rerun must post none.
        manager.cancelAll()
        assertEquals(Result.success(), run())
        assertEquals(0, notifications.size())
    }

    @Test
    fun unknownTicketPostsTheTokenExpiredNoticeAndRetries() {
        storeUnknownTicket(StubServer.signIn(context, "novak"))
        // The unknown ticket ends in retry.
        assertEquals(Result.retry(), run())
        // Notification id -2 is the one the test reads; the last intent saved in its PendingIntent
        // is what a tap would start.
        val intent = shadowOf(notifications.getNotification(-2).contentIntent).savedIntents.last()
        assertEquals(ComponentName(context, StartActivity::class.java), intent.component)
        // The extra asks StartActivity to invalidate the token.
        assertTrue(intent.getBooleanExtra("invalidateToken", false))
    }

    @Test
    fun noTokenFailsNoRolesSucceedsWithoutRequestServerErrorRetries() {
        runBlocking(Dispatchers.IO) { getStagUserDatabase(context).clearAllTables() }
        // With no token at all the worker fails instead of retrying.
        assertEquals(Result.failure(), run())

        // With no roles, an unknown ticket would have ended in retry had a request been made.
        val token = StubServer.signIn(context, "novak")
        // Clearing after sign-in drops the user's stored data, and only the unknown ticket is
        // stored back.
        runBlocking(Dispatchers.IO) { getStagUserDatabase(context).clearAllTables() }
        storeUnknownTicket(token)
        // Success shows the worker stopped before sending any request.
        assertEquals(Result.success(), run())

        StubServer.signIn(context, "dvorak")
        // dvorak's run is expected to end in retry.
        assertEquals(Result.retry(), run())
        // Nothing is posted for dvorak.
        assertEquals(0, notifications.size())
    }
}
