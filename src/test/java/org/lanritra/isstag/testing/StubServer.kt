package org.lanritra.isstag.testing

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDateTime
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.data.model.StagUserInfoModel
import org.lanritra.isstag.ws.domain.stag.help.StagUserInfosDomain
import org.lanritra.isstag.ws.domain.stag.zakaznici.CustomersDomain

/**
 * Runs stubs/server/stub_server.py (the stand-in for the school's WS, its login page, the canteen
 * and the notifications) once per JVM and points the app's host settings at it.
 */
object StubServer {
    const val CUSTOMERS_URL_PROPERTY = "isstag.customers.url"
    const val CANTEEN_URL_PROPERTY = "isstag.canteen.url"
    private const val STUB_URL_PROPERTY = "isstag.stub.url"

    /** Starts the server unless this JVM already did; returns its base URL ("http://127.0.0.1:PORT/"). */
    @Synchronized
    fun start(): String {
        // The URL kept as a system property makes later calls in this JVM reuse the running
        // server.
        System.getProperty(STUB_URL_PROPERTY)?.let { return it }
        // Port 0 lets the script take a free port, which it reports on its first stdout line as
        // "READY <port>".
        val process = ProcessBuilder("python3", File("stubs/server/stub_server.py").absolutePath, "--port", "0")
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        // Ends the python process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Blocks until the first line arrives. Null means stdout closed before the server was
        // ready.
        val ready = process.inputStream.bufferedReader().readLine()
            ?: error("stub server did not start")
        val url = "http://127.0.0.1:${ready.removePrefix("READY ").trim()}/"
        // Points the app's customers and canteen hosts at the server, the canteen under "rest/".
        System.setProperty(CUSTOMERS_URL_PROPERTY, url)
        System.setProperty(CANTEEN_URL_PROPERTY, "${url}rest/")
        System.setProperty(STUB_URL_PROPERTY, url)
        return url
    }

    /**
     * Goes through the stand-in's login page as the WebView does, for [user] of data.json (null =
     * the first one). Returns the ticket and the stagUserInfo Base64 text (URL-decoded, as the
     * login activities receive it).
     */
    fun login(user: String? = null): Pair<String, String> {
        val connection = URL(
            "${start()}ws/login?originalURL=http://127.0.0.1/login-done" + (user?.let { "&user=$it" } ?: "")
        ).openConnection() as HttpURLConnection
        // Not followed, so the Location header is readable. Without that header, login fails with
        // the response code.
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location") ?: error("login of $user failed: ${connection.responseCode}")
        connection.disconnect()
        // Splits the redirect's query. Values are URL-decoded, keys are taken as they are.
        val params = location.substringAfter('?').split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        return params.getValue("stagUserTicket") to params.getValue("stagUserInfo")
    }

    /**
     * Logs [user] in and stores the ticket (valid 90 days, first school of the customers list) and
     * the user infos into the program's StagUserDatabase, replacing what was stored. Returns the token.
     */
    fun signIn(context: Context, user: String? = null): StagTokenModel {
        val url = start()
        val (ticket, info) = login(user)
        val school = Gson().fromJson(URL("${url}customers").readText(), CustomersDomain::class.java).nasazeniAplikace[0]
        // stagUserInfo is Base64-encoded JSON.
        val infos = Gson().fromJson(String(Base64.decode(info, Base64.DEFAULT)), StagUserInfosDomain::class.java)
        val database = getStagUserDatabase(context)
        val token = StagTokenModel(0, ticket, LocalDateTime.now().plusDays(90), school.nazevSkoly, school.url)
        runBlocking(Dispatchers.IO) {
            // Cleared first, so only this user's token and infos remain.
            database.clearAllTables()
            database.stagTokenDao.insertToken(token)
            infos.stagUserInfo.forEach { database.stagUserDao.insertUserInfo(StagUserInfoModel(it)) }
        }
        return token
    }
}
