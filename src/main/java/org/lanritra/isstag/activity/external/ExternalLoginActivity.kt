/*
 * Handles the "issma" redirect that ends an external login. The ticket and Base64 JSON user info
 * are taken from its query. On bad input it sends result 2 and opens StartActivity with a failure
 * message. On success it stores the user info, wipes stored data if earlier user entries are
 * missing, then stores token and auth info, sends result 1 and returns to StartActivity. Every
 * step blocks the calling thread with runBlocking, so the steps run strictly in order.
 */
package org.lanritra.isstag.activity.external

import android.content.Intent
import android.os.Bundle
import android.util.Base64

import androidx.appcompat.app.AppCompatActivity

import auth.AuthInfo

import authstorage.readAuthInfo

import data.IssAppSettingsRepository
import data.UserRepository

import io.sentry.Sentry
import io.sentry.SentryLevel

import java.nio.charset.StandardCharsets
import java.time.Instant
import java.time.ZoneId

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

import logging.AppLog

import org.koin.android.ext.android.inject
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.StartActivity

import session.IssAppSessionStore

import user.JwtUserInfo

class ExternalLoginActivity : AppCompatActivity() {

    companion object {
        /**
         * Lenient parsing accepts relaxed JSON in the decoded user info, such as unquoted strings.
         */
        private val json = Json {
            isLenient = true
        }
    }

    val sessionStore by inject<IssAppSessionStore>()

    private val userRepository by inject<UserRepository>()

    private val settingsRepository by inject<IssAppSettingsRepository>()

    // True when previously stored entries are missing from the new ones
    private suspend fun hasDroppedEntries(entries: ArrayList<*>): Boolean {
        val newEntries = entries.toList()
        val storedAuth = readAuthInfo(sessionStore)
        val oldEntries = if (storedAuth != null) storedAuth.items.toList() else emptyList()
        // This set is the old entries minus the new ones. With old [A, B] and new [A] it is {B},
        // so the result is true. With no stored auth info the old list is empty and the result is
        // false.
        return ((newEntries union oldEntries) - newEntries.toSet()).isNotEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val data = intent?.data

        // The query is removed from the logged URI so the ticket and user info stay out of the log
        // and Sentry.
        if (data == null || data.scheme != "issma") {
            val safeUri = data?.buildUpon()?.clearQuery()?.build()
            AppLog.logger.error("Unexpected URI or scheme: $safeUri")
            Sentry.captureMessage("Unexpected URI or scheme: $safeUri", SentryLevel.ERROR)
            val failIntent = Intent(this, StartActivity::class.java).apply {
                putExtra("login_uri", data.toString())
                putExtra("login_fail_message", getString(R.string.welcome_external_login_unexpected_uri_message))
            }
            // The failure intent is both set as the result with code 2 and launched directly, then
            // this activity finishes.
            setResult(2, failIntent)
            startActivity(failIntent)
            finish()
            return
        }

        // Basic validation
        val stagUserTicket = data.getQueryParameter("stagUserTicket")
        val stagUserInfo = data.getQueryParameter("stagUserInfo")
        // User info that is no Base64 JSON counts as missing
        val newJwtUserInfo = stagUserInfo?.let {
            // The text is Base64-decoded as UTF-8 and parsed as JwtUserInfo. Any exception here
            // becomes null, which the check below treats as missing input.
            runCatching { json.decodeFromString(JwtUserInfo.serializer(), String(Base64.decode(it, Base64.DEFAULT), StandardCharsets.UTF_8)) }.getOrNull()
        }

        if (stagUserTicket == null || stagUserInfo == null || newJwtUserInfo == null) {
            val safeUri = data.buildUpon().clearQuery().build()
            AppLog.logger.error("Missing stagUserTicket or stagUserInfo in redirect URI: $safeUri")
            Sentry.captureMessage("Missing stagUserTicket (${stagUserTicket == null}) or stagUserInfo (${stagUserInfo == null}) in redirect URI: $safeUri", SentryLevel.ERROR)
            val failIntent = Intent(this, StartActivity::class.java).apply {
                putExtra("login_uri", data.toString())
                putExtra("login_fail_message", getString(R.string.welcome_external_login_fail_log_message))
            }
            setResult(2, failIntent)
            startActivity(failIntent)
            finish()
            return
        }

        // The login endpoint is read before cleanAll can run, so the auth info keeps the endpoint
        // that was in use before any wipe.
        val loginEndpoint = runBlocking(EmptyCoroutineContext) {
            settingsRepository.getLoginEndpoint()
        }

        runBlocking(Dispatchers.IO) {
            sessionStore.storeEncodedUserInfo(stagUserInfo)
        }

        // This check happens before the new auth info is stored, so it compares against the
        // previous login. Any wipe also finishes before the new token is written.
        if (runBlocking(EmptyCoroutineContext) { hasDroppedEntries(newJwtUserInfo.items) }) {
            AppLog.logger.info("Foreign user logged in - cleaning all the previous data")
            Sentry.addBreadcrumb("Foreign user logged in - cleaning all the previous data")
            runBlocking(Dispatchers.IO) { settingsRepository.cleanAll() }
            AppLog.logger.info("Foreign user logged in - all data cleaned")
        }

        val startTime = Instant.now()
        val acquiredAt = startTime.atZone(ZoneId.systemDefault())
        // This validUntil is only logged. A token acquired at noon on some day is reported valid
        // until noon 90 days later.
        val validUntil = acquiredAt.plusDays(90L)

        AppLog.logger.debug("Token acquired at $acquiredAt, should be valid approximately until $validUntil")

        runBlocking {
            sessionStore.storeToken(stagUserTicket, startTime)
        }

        AppLog.logger.verbose("Storing auth info")
        // The anonymous flag is true only when the ticket is exactly the string "anonymous".
        val authInfo = AuthInfo(loginEndpoint, newJwtUserInfo, stagUserTicket == "anonymous")
        runBlocking {
            sessionStore.storeAuthInfo(authInfo)
        }

        runBlocking {
            userRepository.setLoginEndpoint()
        }

        // Result code 1 marks success, in contrast to 2 on the failure paths. StartActivity is
        // opened again to continue the flow.
        setResult(1)
        startActivity(Intent(this, StartActivity::class.java))

        finish()
    }
}
