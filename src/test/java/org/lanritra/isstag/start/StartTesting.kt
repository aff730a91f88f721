package org.lanritra.isstag.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import data.IssAppSettingsRepository
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.testing.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import storage.appDataStore

val context: Context get() = ApplicationProvider.getApplicationContext()

/** Empties the user database and the app DataStore, which outlive a test in this JVM. */
fun resetStoredData() {
    // Started first, so its URL system properties exist before any test code reads them.
    StubServer.start()
    runBlocking {
        // Room refuses clearAllTables on the main thread.
        withContext(Dispatchers.IO) { getStagUserDatabase(context).clearAllTables() }
        context.appDataStore.edit { it.clear() }
    }
}

/** [user] signed in at the first school with every start step done. */
fun signedInWithStepsDone(user: String? = null) = runBlocking {
    // Replaces the stored token and infos; the settings below mark school, privacy and
    // notifications as done.
    val token = StubServer.signIn(context, user)
    context.appDataStore.edit {
        it[IssAppSettingsRepository.SCHOOL_NAME] = token.schoolName
        it[IssAppSettingsRepository.SCHOOL_URL] = token.schoolWsUrl
        it[IssAppSettingsRepository.LOGIN_ENDPOINT] = "${token.schoolWsUrl}ws/login"
        it[IssAppSettingsRepository.PRIVACY_ACCEPTED] = true
        it[IssAppSettingsRepository.NOTIFICATIONS_ALLOWED] = true
    }
    token
}

/**
 * Every controller built during a test, kept so destroyBuilt can end them.
 */
private val built = mutableListOf<ActivityController<*>>()

/** Builds and sets up an activity that [destroyBuilt] ends after the test. */
fun <T : Activity> build(type: Class<T>, intent: Intent): ActivityController<T> =
    Robolectric.buildActivity(type, intent).setup().also { built += it }

/** Ends the test's activities, so no composition of theirs outlives the test. */
fun destroyBuilt() {
    // Tests may already have destroyed some activities themselves.
    built.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    built.clear()
    // Runs what the destroys posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Where the stand-in's login page redirects, as the WebView would follow it. */
fun loginRedirect(url: String): String {
    val connection = URL(url).openConnection() as HttpURLConnection
    // Not followed, so the Location header of the redirect can be read.
    connection.instanceFollowRedirects = false
    return connection.getHeaderField("Location").also { connection.disconnect() }
}

/**
 * Depth-first, the root included. Returns the first view of type, or null when there is none.
 */
fun <T : View> View.findView(type: Class<T>): T? =
    if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findView(type) } }
