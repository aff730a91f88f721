package org.lanritra.isstag.widget

import org.koin.core.KoinApplication

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

import org.lanritra.isstag.activity.widget.TimetableWidget
import org.lanritra.isstag.activity.widget.TimetableWidgetConfigureActivity

import androidx.datastore.core.DataStore

import org.koin.core.context.GlobalContext

import androidx.datastore.preferences.core.Preferences

/**
 * [AppWidgetProvider] for the app's timetable widget.
 *
 * This class' [onDeleted] clears the widget instance's saved configuration options from the app
 * [DataStore] when it's deleted from the home-screen.
 *
 * @see TimetableWidgetConfigureActivity
 */
class TimetableWidgetProvider : AppWidgetProvider() {
  /** The [KoinApplication] for dependency injection. */
  val koinApplication: KoinApplication =
      GlobalContext.getKoinApplicationOrNull()
          ?: throw IllegalStateException("KoinApplication has not been started")

  /**
   * Clears the app [DataStore] of the configuration options saved for each of the [appWidgetIds].
   *
   * @param context Backwards-compatible interface to information about the application environment.
   * @param appWidgetIds IDs of all the deleted widget instances.
   */
  @Suppress("ReplaceGetOrSet")
  override fun onDeleted(context: Context, appWidgetIds: IntArray) {
    // The delegate resolves the DataStore from Koin only when first read, so an empty appWidgetIds
    // array never triggers a lookup.
    val dataStore by koinApplication.koin.inject<DataStore<Preferences>>()

    // Delete the app widget's configuration saved in the DataStore.
    for (appWidgetId in appWidgetIds) {
      // Each widget's options live under the key "appwidget_" plus its ID, so only the deleted
      // instances are cleared and other widgets keep their configuration.
      clearWidgetPreferences(
          dataStore,
          TimetableWidget.widgetTextKey(appWidgetId),
      )
    }
  }

  /** @see [AppWidgetProvider.onDisabled] */
  override fun onDisabled(context: Context): Unit = Unit

  /** @see [AppWidgetProvider.onEnabled] */
  override fun onEnabled(context: Context): Unit = Unit

  /**
   * @see AppWidgetProvider.onUpdate
   */
  override fun onUpdate(
      context: Context,
      appWidgetManager: AppWidgetManager,
      appWidgetIds: IntArray,
  ) {
    // The same Koin-provided DataStore instance used in onDeleted is read here, so updates see the
    // options the configure activity saved.
    val dataStore by koinApplication.koin.inject<DataStore<Preferences>>()

    // Every listed widget instance is refreshed one at a time; an empty array leaves all widgets
    // unchanged.
    for (appWidgetId in appWidgetIds) {
      TimetableWidgetRenderer.render(dataStore, context, appWidgetManager, appWidgetId)
    }
  }

  /** Constants for the provider. */
  companion object {
    /** The integer constant for no flags. */
    const val NO_FLAGS = 0
  }
}
