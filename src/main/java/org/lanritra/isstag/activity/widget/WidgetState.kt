/*
 * Maps each widget's Glance state onto one key of the app DataStore, so the widget and the app
 * settings share a single stored text per widget id. StateFlowHelper wraps a flow's first value as
 * a StateFlow.
 */
package org.lanritra.isstag.activity.widget

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.glance.state.GlanceStateDefinition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import storage.appDataStore

/**
 * A widget's Glance state, kept in the app DataStore: the state's text is the app setting
 * "appwidget_<id>" that the provider reads and clears.
 */
val WIDGET_STATE_DEFINITION = object : GlanceStateDefinition<MutablePreferences> {
    // The fileKey "appWidget-42" gives id 42 and key "appwidget_42"; a key without a numeric
    // suffix makes toInt throw.
    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<MutablePreferences> =
        WidgetTextStore(context.appDataStore, fileKey.substringAfter("appWidget-").toInt())

    override fun getLocation(context: Context, fileKey: String) = context.preferencesDataStoreFile("app_settings")
}

private class WidgetTextStore(private val app: DataStore<Preferences>, appWidgetId: Int) : DataStore<MutablePreferences> {
    private val key = TimetableWidget.widgetTextKey(appWidgetId)

    /**
     * Every change of the app settings emits a fresh widget state.
     */
    override val data: Flow<MutablePreferences> = app.data.map { state(it) }

    /**
     * The state has the text entry only when the app setting exists; otherwise it is empty.
     */
    private fun state(prefs: Preferences) = mutablePreferencesOf().apply {
        prefs[key]?.let { this[TimetableWidget.timetableWidgetTextPreferencesKey] = it }
    }

    override suspend fun updateData(transform: suspend (t: MutablePreferences) -> MutablePreferences): MutablePreferences =
        state(app.edit { prefs ->
            val text = transform(state(prefs))[TimetableWidget.timetableWidgetTextPreferencesKey]
            // Only this widget's key changes: it is removed when the transform drops the text, and
            // overwritten otherwise.
            if (text == null) prefs.remove(key) else prefs[key] = text
        })
}

/** Holds a flow's current value, read when the helper is made. */
class StateFlowHelper<T>(source: Flow<T>) {
    /**
     * Blocks the calling thread until the first value arrives; later values of source are not
     * followed.
     */
    val flow: StateFlow<T> = MutableStateFlow(runBlocking { source.first() })
}
