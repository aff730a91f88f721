/*
 * Checks the timetable home-screen widget: TimetableWidgetProvider's update and delete broadcasts,
 * the rows built by TimetableRemoteViewsService's factory, and TimetableWidgetConfigureActivity.
 * Each widget's title is kept in the app DataStore under "appwidget_" plus the widget id, and the
 * key, text and store helpers read and write it directly. Before each test the events table is
 * filled with two upcoming events and one from yesterday, inserted out of date order, so the
 * factory is expected to leave out the old event and order the rest by date.
 */
package org.lanritra.isstag.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.widget.TimetableWidgetConfigureActivity
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.model.CourseEventModel
import org.lanritra.isstag.widget.rvs.TimetableRemoteViewsService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.appDataStore

@RunWith(RobolectricTestRunner::class)
class TimetableWidgetTest {
    /**
     * Empty rule: it finds nodes in the configure activity that ActivityScenario launches.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The shadow lets the tests create and bind widgets without a launcher and read back the views
     * they were given.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    private fun key(id: Int) = stringPreferencesKey("appwidget_$id")
    /**
     * Null when the widget has no stored text.
     */
    private fun text(id: Int) = runBlocking { context.appDataStore.data.first()[key(id)] }
    private fun store(id: Int, text: String) = runBlocking { context.appDataStore.edit { it[key(id)] = text } }

    /**
     * The events differ only in id, course and date; all run from 8:25 to 10:05 and belong to
     * owner type "ST".
     */
    private fun event(id: Long, course: String, date: LocalDate) =
        CourseEventModel(0, id, "Course $course", "KIV", course, "UC", "UC-$id", "Př", LocalTime(8, 25), LocalTime(10, 5), date, "ST")

    @Before
    fun events() = runBlocking(Dispatchers.IO) {
        // The rows are written in the order DB1, PPA1, OLD, so the factory's output order cannot
        // come from insertion order.
        getStagDatabase(context).eventsDao.updateAllCourseEvents(
            listOf(event(2, "DB1", LocalDate.now().plusDays(2)), event(1, "PPA1", LocalDate.now().plusDays(1)), event(3, "OLD", LocalDate.now().minusDays(1)))
        )
    }

    @Test
    fun updateShowsEachWidgetsTextAndTheUpcomingEvents() {
        // Creates 2 widgets of this provider and layout and returns their ids.
        val ids = widgets.createWidgets(TimetableWidgetProvider::class.java, R.layout.timetable_widget, 2)
        ids.forEach { store(it, "Widget $it") }
        // The update broadcast is delivered straight to onReceive with both ids, as the system
        // would send it.
        TimetableWidgetProvider().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        ids.forEach {
            assertEquals("Widget $it", widgets.getViewFor(it).findViewById<TextView>(R.id.tvTimetableWidgetTitle).text.toString())
        }

        val factory = Robolectric.setupService(TimetableRemoteViewsService::class.java).onGetViewFactory(Intent())
        // onDataSetChanged is run on the IO dispatcher before count and getViewAt are read.
        runBlocking(Dispatchers.IO) { factory.onDataSetChanged() }
        // Each RemoteViews is inflated into a throwaway FrameLayout parent so its TextViews can be
        // read.
        val rows = (0 until factory.count).map { factory.getViewAt(it).apply(context, FrameLayout(context)) }
        // PPA1, tomorrow, comes before DB1, the day after, and yesterday's OLD is absent.
        assertEquals(listOf("KIV/PPA1 Course PPA1", "KIV/DB1 Course DB1"), rows.map { it.findViewById<TextView>(R.id.tvWidgetCourse).text.toString() })
        // The date uses the pattern "d. M. yyyy" and the times have no leading zero on the hour.
        assertEquals("${LocalDate.now().plusDays(1).toString("d. M. yyyy")} 8:25 - 10:05", rows[0].findViewById<TextView>(R.id.tvWidgetDateTime).text.toString())
        // The expected text is the event's "UC" and "UC-1" values joined by a hyphen.
        assertEquals("UC-UC-1", rows[0].findViewById<TextView>(R.id.tvWidgetRoom).text.toString())
    }

    @Test
    fun configureScreenStoresTheTextOfItsWidgetOnly() {
        // A synchronous executor makes WorkManager run any enqueued work inline during the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val info = AppWidgetProviderInfo().apply { provider = ComponentName(context, TimetableWidgetProvider::class.java) }
        widgets.addBoundWidget(7, info)
        widgets.addBoundWidget(8, info)
        // Widget 8 is given its own text to show that configuring widget 7 leaves it unchanged.
        store(8, "Other")
        val intent = Intent(context, TimetableWidgetConfigureActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)

        val scenario = ActivityScenario.launchActivityForResult<TimetableWidgetConfigureActivity>(intent)
        // The configure screen is expected to have exactly one node with a set-text action.
        compose.onNode(hasSetTextAction()).performTextInput("Exams")
        // The Glance session draws on the main looper.
        compose.waitUntil(10000) { shadowOf(Looper.getMainLooper()).idle(); widgets.getViewFor(7)?.let { "Exams" in texts(it) } == true }
        assertEquals("Exams", text(7))
        assertEquals("Other", text(8))
        scenario.onActivity { it.finish() }
        // The result is read only after the activity finishes; it must be RESULT_OK with widget id
        // 7.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals(7, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        scenario.close()

        ActivityScenario.launch<TimetableWidgetConfigureActivity>(intent)
        // A new launch for the same widget shows the stored text in its field.
        compose.onNode(hasSetTextAction()).assert(hasText("Exams"))
    }

    /**
     * Collects the text of every TextView under the view, depth-first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun launchWithoutWidgetIdFinishesCancelled() {
        // With an empty intent and only create run, the activity must already be finishing with
        // RESULT_CANCELED.
        val activity = Robolectric.buildActivity(TimetableWidgetConfigureActivity::class.java, Intent()).create().get()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun deletingAWidgetRemovesOnlyItsText() {
        store(1, "One")
        store(2, "Two")
        // The delete broadcast names only widget 1, so widget 2's text must survive.
        TimetableWidgetProvider().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1))
        assertNull(text(1))
        assertEquals("Two", text(2))
    }
}
