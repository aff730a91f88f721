package navigation

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.TaskStackBuilder

/** Builds the back stack an intent opens with, as its activities' parents declare it. */
class ActivityStackBuilder(context: Context) {
    /**
     * Intents accumulate in order; the last one added is the top.
     */
    private val stack = TaskStackBuilder.create(context)

    fun addWithParentStack(intent: Intent) {
        stack.addNextIntentWithParentStack(intent)
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT replaces an earlier matching intent's extras;
     * building with no intents added throws.
     */
    fun buildPendingIntent(): PendingIntent =
        stack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!
}
