package setup

import android.app.Activity
import io.sentry.Sentry
import logging.Logger

/** Per-activity setup, run once the activity's base context is attached. */
object ActivitySetup {
    /**
     * Only the activity's simple class name reaches the log and the breadcrumb.
     */
    fun install(activity: Activity) {
        val name = activity.javaClass.simpleName
        Logger.debug("Setting up $name")
        Sentry.addBreadcrumb("Activity: $name")
    }
}
