/*
 * Registers NotificationWorker with WorkManager to run about hourly.
 */
package notifications

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import org.lanritra.isstag.notification.NotificationWorker

/** Schedules NotificationWorker as periodic work, once. */
fun scheduleNotificationWorker(context: Context) {
    // With a unique name and KEEP, a later call while the work is scheduled keeps the existing
    // request and its timing.
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        "notifications",
        ExistingPeriodicWorkPolicy.KEEP,
        PeriodicWorkRequestBuilder<NotificationWorker>(1, TimeUnit.HOURS).build()
    )
}
