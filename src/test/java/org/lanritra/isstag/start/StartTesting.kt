package org.lanritra.isstag.start

import android.content.Context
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
import storage.appDataStore

val context: Context get() = ApplicationProvider.getApplicationContext()

/** Empties the user database and the app DataStore, which outlive a test in this JVM. */
fun resetStoredData() {
    StubServer.start()
    runBlocking {
        withContext(Dispatchers.IO) { getStagUserDatabase(context).clearAllTables() }
        context.appDataStore.edit { it.clear() }
    }
}

/** [user] signed in at the first school with every start step done. */
fun signedInWithStepsDone(user: String? = null) = runBlocking {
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

/** Where the stand-in's login page redirects, as the WebView would follow it. */
fun loginRedirect(url: String): String {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    return connection.getHeaderField("Location").also { connection.disconnect() }
}

fun <T : View> View.findView(type: Class<T>): T? =
    if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findView(type) } }
