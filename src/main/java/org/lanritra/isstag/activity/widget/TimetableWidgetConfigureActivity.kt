/*
 * Configures a newly placed timetable widget. The host launches it with the widget id in the
 * intent extras, and it finishes straight away if that id is missing. It shows a text field seeded
 * once from the current value of a flow that StateFlowHelper builds from
 * TimetableWidget.MigrateData. Every edit writes the text into that widget's Glance state, redraws
 * the widget and marks the configuration as accepted. Because RESULT_CANCELED is set first and
 * RESULT_OK only after an edit, leaving without typing cancels the placement.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package org.lanritra.isstag.activity.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import kotlinx.coroutines.launch
import observers.observeKoinProvider
import observers.observeSettingsRepository
import observers.observeTokenStore
import org.koin.android.ext.android.inject
import org.lanritra.isstag.R
import preferences.SettingFlow
import storage.TokenStore

/**
 * The configuration screen for the Timetable App Widget.
 */
class TimetableWidgetConfigureActivity : AppCompatActivity() {
    /**
     * DEFAULT_WIDGET_ID is the platform's invalid id, so a fresh activity has no usable widget
     * until onCreate reads the extra.
     */
    companion object {
        const val DEFAULT_WIDGET_ID = AppWidgetManager.INVALID_APPWIDGET_ID
    }

    /**
     * Set once in onCreate. Later read inside the edit coroutine to find the GlanceId and to build
     * the result intent.
     */
    private var appWidgetId = DEFAULT_WIDGET_ID

    /**
     * Injected lazily through Koin. The property initializers below touch it during construction,
     * so the TokenStore must already be resolvable when the activity is created.
     */
    private val store: TokenStore by inject()

    /**
     * Computed once at construction. Of these three flows, only koinProvider is read in this
     * class, as the seed for the text field.
     */
    val koinProvider: SettingFlow = store.observeKoinProvider()
    val settingsRepository: SettingFlow = store.observeSettingsRepository()
    val tokenStore: SettingFlow = store.observeTokenStore()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED)

        // Find the widget id from the intent.
        appWidgetId = intent.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // RESULT_CANCELED is already set, so the host discards the widget placement.
            finish()
            return
        }

        setContent {
            // remember keeps only the flow's value at first composition. Later emissions do not
            // change the field, and the value may be null, which the text field shows as an empty
            // string.
            var widgetText by remember {
                mutableStateOf(
                    StateFlowHelper(
                        TimetableWidget.MigrateData(
                            koinProvider,
                            appWidgetId
                        )
                    )
                        .flow.value
                )
            }

            // Scope tied to this composition. Coroutines launched from edits are cancelled when
            // the content leaves composition.
            val coroutineScope = rememberCoroutineScope()

            Scaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .navigationBarsPadding(),
                topBar = {
                    TopAppBar(
                        title = {
                            Text(stringResource(id = R.string.title_timetable_widget_configure))
                        },
                        windowInsets = TopAppBarDefaults.windowInsets.only(
                            WindowInsetsSides.Top + WindowInsetsSides.Horizontal
                        ),
                    )
                },
            ) { innerPadding ->
                Column(
                    modifier = Modifier.padding(innerPadding),
                ) {
                    // Each keystroke launches its own coroutine that runs the steps below with
                    // that keystroke's text.
                    TextField(
                        value = widgetText ?: "",
                        onValueChange = { newText ->
                            widgetText = newText

                            coroutineScope.launch {
                                // Turns the AppWidgetManager id into the GlanceId that the state
                                // and update calls need.
                                val glanceId = GlanceAppWidgetManager(this@TimetableWidgetConfigureActivity)
                                    .getGlanceIdBy(appWidgetId)

                                // Stores the text under timetableWidgetTextPreferencesKey. The
                                // lambda returns the same prefs object as the new state.
                                updateAppWidgetState(
                                    this@TimetableWidgetConfigureActivity,
                                    WIDGET_STATE_DEFINITION,
                                    glanceId
                                ) { prefs ->
                                    prefs[TimetableWidget.timetableWidgetTextPreferencesKey] = newText
                                    prefs
                                }

                                // Runs after the state write, so the redraw reads the new text.
                                TimetableWidget().update(this@TimetableWidgetConfigureActivity, glanceId)

                                // The result carries the widget id back to the host. For example,
                                // typing "A" for widget 7 sets RESULT_OK with id 7, while backing
                                // out with no edit leaves RESULT_CANCELED.
                                val resultValue = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                                setResult(RESULT_OK, resultValue);
                            }
                        },
                        label = { Text("Test") }
                    )
                }
            }
        }
    }

}
