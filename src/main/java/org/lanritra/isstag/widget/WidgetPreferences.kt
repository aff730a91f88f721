package org.lanritra.isstag.widget

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking

/** Removes one widget's stored settings from the app [DataStore]. */
fun clearWidgetPreferences(dataStore: DataStore<Preferences>, key: Preferences.Key<String>) {
    // This blocks the calling thread until the edit is written. Removing a key that is not present
    // changes nothing.
    runBlocking { dataStore.edit { it.remove(key) } }
}
