/*
 * Robolectric tests check that the app starts Koin and that its strings, theme and a widget layout
 * resolve.
 */
package org.lanritra.isstag

import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext

/** The build chain: the app's manifest, its Application with Koin, and resources compiled by aapt. */
@RunWith(AndroidJUnit4::class)
class AppTest {
    /**
     * This is the Application that Robolectric built from the manifest; its onCreate has run
     * before the test body.
     */
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun appStartsKoin() {
        // This is non-null only if Koin was started while the app was created.
        assertNotNull(GlobalContext.getOrNull())
    }

    @Test
    fun appResourcesAndThemeLoad() {
        assertEquals("IS/STAG", app.getString(R.string.app_name))
        val themed = ContextThemeWrapper(app, R.style.Theme_IssStag)
        // resolveAttribute returns false when the theme does not define colorPrimary.
        assertTrue(themed.theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, TypedValue(), true))
        // Inflating with a null parent is enough to check the layout and its title view id.
        val widget = LayoutInflater.from(themed).inflate(R.layout.timetable_widget, null)
        assertNotNull(widget.findViewById<TextView>(R.id.tvTimetableWidgetTitle))
    }
}
