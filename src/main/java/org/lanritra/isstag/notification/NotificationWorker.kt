/*
 * Runs as a WorkManager job that refreshes notifications for the stored token and roles, then
 * posts a system notification for each unseen one. It fails without retry when there is no token
 * or the base URL is empty, and succeeds at once when no roles exist. Every error outcome of the
 * refresh asks for a retry; an expired token also posts a notification that opens the start
 * screen. After a success or partial success, each unseen entity gets a detail deep link and an
 * optional message link, is posted, and is then marked as seen.
 */
package org.lanritra.isstag.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.net.toUri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import data.NotificationRepository
import entity.NotificationEntity
import java.time.Instant
import localization.Language
import logging.Logger
import navigation.ActivityStackBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.MainActivity
import org.lanritra.isstag.activity.StartActivity
import preferences.getBaseUrl
import preferences.getRole
import preferences.getToken
import storage.TokenStore
import sync.ApiError
import sync.FullSuccess
import sync.GenericError
import sync.NetworkError
import sync.PartialSuccess
import sync.ServerError
import sync.TokenExpired
import system.SystemNotification
import system.SystemNotificationBuilder

/**
 * The constructor takes only what WorkManager passes in. The worker gets its services from Koin
 * through KoinComponent inside doWork.
 */
class NotificationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    override suspend fun doWork(): Result {
        val tokenStore: TokenStore by inject()
        val repository: NotificationRepository by inject()
        val systemNotificationBuilder: SystemNotificationBuilder by inject()

        val token = tokenStore.getToken() ?: return Result.failure()
        if (tokenStore.getBaseUrl().isEmpty()) {
            return Result.failure()
        }

        // A null role becomes an empty list below, so the job ends with success and posts nothing.
        val role = tokenStore.getRole()
        val locale = Language.getLanguage()

        val roles = role?.toRoles() ?: emptyList()
        if (roles.isEmpty()) {
            Logger.info("No roles for retrieving notifications")
            return Result.success()
        }

        // cached = false is passed on every run. Only FullSuccess and PartialSuccess fall through
        // to posting; every other outcome returns early.
        when (repository.refresh(token, roles, cached = false, locale.language)) {
            is ApiError -> return Result.retry()
            is NetworkError -> return Result.retry()
            is ServerError -> return Result.retry()
            is TokenExpired ->  {
                // Opens the start screen with the stored token marked as invalid
                val intent = Intent(applicationContext, StartActivity::class.java)
                // StartActivity receives this flag set to true. The parent stack is added so that
                // back navigation from there follows the declared hierarchy.
                intent.putExtra("invalidateToken", true)
                val stackBuilder = ActivityStackBuilder(applicationContext)
                stackBuilder.addWithParentStack(intent)
                val pendingIntent = stackBuilder.buildPendingIntent()

                // Uses the fixed id -2 and no date, with no message action.
                systemNotificationBuilder.notify(
                    context = applicationContext,
                    notification = SystemNotification(
                        id = -2,
                        category = "APP_TOKEN_STATUS",
                        title = applicationContext.getString(R.string.token_expired_notification_title),
                        text = applicationContext.getString(R.string.token_expired_notification_text),
                        date = null
                    ),
                    contentIntent = pendingIntent,
                    openMessageIntent = null
                )
                Logger.info("Notifying about expired token")

                // Asks for a retry after notifying, so every later run that still sees an expired
                // token posts this notice again.
                return Result.retry()
            }
            is GenericError -> return Result.retry()
            is FullSuccess -> {}
            is PartialSuccess -> {}
        }

        // Read after the refresh, so it reflects the data just fetched.
        val notifications = repository.getUnseen()

        if (notifications.isNotEmpty())
            Logger.info("Notifying about ${notifications.size} new notifications")

        notifications.forEach { notification ->
            if (repository.isSeen(notification)) {
                Logger.info("Notification ${notification.id} already seen")
                return@forEach
            }

            // Built only when messageUri is non-null. It is a one-shot, immutable ACTION_VIEW on
            // that URI with request code 0.
            val openMessageIntent: PendingIntent? = notification.messageUri?.let { uri ->
                PendingIntent.getActivities(
                    applicationContext,
                    0,
                    arrayOf(
                        Intent(
                            Intent.ACTION_VIEW,
                            uri.toUri()
                        )
                    ),
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
            }

            // The deep link path embeds id and messageType. For example, id 42 with type "x"
            // becomes notification/detail/42/x, opened in MainActivity with its parent stack.
            val stackBuilder = ActivityStackBuilder(applicationContext)
            stackBuilder.addWithParentStack(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://app.example/notification/detail/${notification.id}/${notification.messageType}".toUri(),
                    applicationContext,
                    MainActivity::class.java
                )
            )
            val contentIntent = stackBuilder.buildPendingIntent()

            systemNotificationBuilder.notify(
                context = applicationContext,
                notification = notification.toSystemNotification(),
                contentIntent = contentIntent,
                openMessageIntent = openMessageIntent,
            )
            // Runs only after notify returns. If posting throws, the entity stays unseen for the
            // next run.
            repository.markAsSeen(notification)
        }

        return Result.success()
    }

    /**
     * Converts epoch seconds to milliseconds, for example 1_700_000_000 to 1_700_000_000_000. The
     * original title and text fields are used.
     */
    private fun NotificationEntity.toSystemNotification() = SystemNotification(
        id = id.toInt(),
        category = category,
        title = notificationTitleOrig,
        text = notificationTextOrig,
        date = Instant.ofEpochSecond(notificationDate).toEpochMilli()
    )
}
