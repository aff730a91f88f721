/*
 * Turns a SystemNotification into a posted Android notification. It first ensures a channel whose
 * id and name are the category. It then builds an expandable text notification that opens
 * contentIntent when tapped and closes itself afterwards.
 */
package system

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.lanritra.isstag.R

/** Posts notifications, each category on its own channel. */
class SystemNotificationBuilder {
    fun notify(
        context: Context,
        notification: SystemNotification,
        contentIntent: PendingIntent,
        openMessageIntent: PendingIntent?
    ) {
        val manager = NotificationManagerCompat.from(context)
        // This runs on every notify. Creating a channel id that already exists leaves that
        // channel's importance as it is.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(notification.category, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(notification.category)
                .build()
        )
        val builder = NotificationCompat.Builder(context, notification.category)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(notification.title)
            .setContentText(notification.text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification.text))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
        // Without a date, the notification keeps the builder's default time.
        notification.date?.let { builder.setWhen(it).setShowWhen(true) }
        openMessageIntent?.let {
            // The optional action sits next to the tap action. It uses a zero icon and the
            // localized "open" label.
            builder.addAction(0, context.getString(R.string.notification_action_open), it)
        }
        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        manager.notify(notification.id, builder.build())
    }
}
