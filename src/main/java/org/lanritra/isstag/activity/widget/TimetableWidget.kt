package org.lanritra.isstag.activity.widget

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.layout.Column
import androidx.glance.text.Text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.widget.rvs.TimetableRemoteViewsFactory
import preferences.SettingFlow

/** The timetable widget drawn with Glance: the widget's text over its upcoming events. */
class TimetableWidget : GlanceAppWidget() {
    /**
     * State lives in the app DataStore, one key per widget, not in a separate Glance file.
     */
    override val stateDefinition = WIDGET_STATE_DEFINITION

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Events are read once per provideGlance call, on IO, and do not change until the next
        // call.
        val events = withContext(Dispatchers.IO) {
            TimetableRemoteViewsFactory.upcomingEvents(getStagDatabase(context).eventsDao.getCourseEvents())
        }
        provideContent {
            Column {
                Text(currentState(timetableWidgetTextPreferencesKey) ?: "")
                LazyColumn {
                    // Event ids serve as item keys, so they must be unique within the list.
                    items(events, { it.id }) { Text(TimetableRemoteViewsFactory.rowTexts(it).joinToString("  ")) }
                }
            }
        }
    }

    /** The text one widget was saved with, from the app settings. */
    class MigrateData(settingFlow: SettingFlow, appWidgetId: Int) :
        Flow<String?> by settingFlow.map({ it[widgetTextKey(appWidgetId)] })

    /**
     * WidgetTextStore reads both keys; renaming either loses saved widget texts. For example,
     * widgetTextKey(12) is "appwidget_12".
     */
    companion object {
        /** The text's key in a widget's Glance state. */
        val timetableWidgetTextPreferencesKey = stringPreferencesKey("timetable_widget_text")

        /** The text's key in the app DataStore, as the provider clears it. */
        fun widgetTextKey(appWidgetId: Int): Preferences.Key<String> = stringPreferencesKey("appwidget_$appWidgetId")
    }
}
