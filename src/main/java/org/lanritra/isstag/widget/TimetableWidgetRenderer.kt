package org.lanritra.isstag.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.widget.TimetableWidget
import org.lanritra.isstag.widget.rvs.TimetableRemoteViewsService

/** The timetable widget's renderer. */
object TimetableWidgetRenderer {
    /** Shows the widget's stored text over its event list and hands the views to the manager. */
    fun render(dataStore: DataStore<Preferences>, context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // This blocks until the stored value is read. A widget with no stored text gets an empty
        // title.
        val text = runBlocking { dataStore.data.first()[TimetableWidget.widgetTextKey(appWidgetId)] }
        // The id in the data keeps each widget's adapter intent distinct.
        val serviceIntent = Intent(context, TimetableRemoteViewsService::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Intents differing only in extras compare as equal, so the widget id is copied into the
        // data URI.
        serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))

        val views = RemoteViews(context.packageName, R.layout.timetable_widget)
        views.setTextViewText(R.id.tvTimetableWidgetTitle, text ?: "")
        views.setRemoteAdapter(R.id.lvTimetableWidgetEvents, serviceIntent)
        appWidgetManager.updateAppWidget(appWidgetId, views)
        // This makes the factory's onDataSetChanged run again, so the rows reload.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lvTimetableWidgetEvents)
    }
}
