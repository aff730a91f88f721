package org.lanritra.isstag.activities

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import data.IssAppSettingsRepository
import data.UserRepository
import java.net.URLEncoder
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.inject
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.components.webview.LoginWebViewClient
import org.lanritra.isstag.components.webview.OnLoginListener
import session.IssAppSessionStore
import timber.log.Timber

/**
 * The school's login page ("schoolName", "schoolUrl" extras) in a WebView; the redirect's ticket
 * and user infos are stored and the result (1 = signed in, 2 = failed with "login_fail_message")
 * goes back to StartActivity.
 */
class LoginActivity : AppCompatActivity(), OnLoginListener {

    private val settingsRepository by inject<IssAppSettingsRepository>()
    private val sessionStore by inject<IssAppSessionStore>()
    private val userRepository by inject<UserRepository>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required; a missing one throws as the activity starts.
        val schoolUrl = intent.getStringExtra("schoolUrl")!!
        // Blocks the main thread because the school must be saved before its endpoint can be read.
        val loginEndpoint = runBlocking {
            settingsRepository.setSchool(intent.getStringExtra("schoolName")!!, schoolUrl)
            // Never null here, since the URL was saved just above.
            settingsRepository.getLoginEndpoint()
        }
        // Page that does not exist: the WebView client takes the ticket from its URL
        val resultPage = "${schoolUrl}login-result"

        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = LoginWebViewClient(resultPage, this)
        setContentView(webView)
        // The result page goes URL-encoded as originalURL; LoginWebViewClient watches for it to
        // catch the ticket.
        webView.loadUrl("$loginEndpoint?originalURL=${URLEncoder.encode(resultPage, "UTF-8")}")
    }

    override fun onLoginSuccessful(token: String, userInfoEncoded: String) {
        // Blocks until user infos, token and login endpoint are all saved, before the result is
        // sent.
        runBlocking {
            sessionStore.storeEncodedUserInfo(userInfoEncoded)
            sessionStore.storeToken(token, Instant.now())
            userRepository.setLoginEndpoint()
        }
        returnToStart(1, null)
    }

    override fun onLoginFailed(failingUrl: String, errorText: String, errorCode: String) {
        Timber.e("Login failed ($errorCode): $errorText")
        // Result 2 passes only the error text back; the failing URL and code are only logged.
        returnToStart(2, errorText)
    }

    private fun returnToStart(resultCode: Int, failMessage: String?) {
        val startIntent = Intent(this, StartActivity::class.java)
        // CLEAR_TOP closes any activities above an existing StartActivity when it is started.
        startIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        failMessage?.let { startIntent.putExtra("login_fail_message", it) }
        setResult(resultCode, startIntent)
        // Opened from the school list without waiting for a result: StartActivity starts anew
        if (callingActivity == null) startActivity(startIntent)
        finish()
    }
}
