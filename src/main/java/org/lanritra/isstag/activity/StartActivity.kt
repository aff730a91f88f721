/*
 * Runs the app's entry screen, which a user walks through in the steps privacy policy, school
 * selection, login and notification setup. attachBaseContext applies the enabled locale and a
 * localization wrapper, then clears cached canteen data. onCreate installs the splash screen,
 * registers the custom-tabs result listener and starts a login-entity refresh on the lifecycle
 * scope without waiting for it. It then shows Compose content that collects the view model's flows
 * and passes them into StartNavigation.
 */
package org.lanritra.isstag.activity

import android.content.Context
import android.os.Bundle
import android.os.LocaleList

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Policy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope

import common.getLocaleEnabled

import io.sentry.Sentry

import kotlinx.coroutines.launch

import localization.LocalizationContextWrapper

import logging.AppLog

import notifications.notificationsSetupIcon

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

import school.schoolSelectIcon

import storage.CanteenDataStorageHandler

import theme.AppTheme

import viewmodel.LoginEntitiesRefreshMode
import viewmodel.StartViewModel

class StartActivity : AppCompatActivity() {

    private val viewModel by inject<StartViewModel>()

    // Route -> (step number, icon)
    val routes = mapOf(
        "privacy/policy" to (1 to Icons.Filled.Policy),
        "school/select" to (2 to schoolSelectIcon()),
        "login" to (3 to Icons.AutoMirrored.Filled.Login),
        "notifications/setup" to (4 to notificationsSetupIcon())
    )

    override fun attachBaseContext(newBase: Context) {

        // The locale is applied to the configuration before calling super, so every resource
        // lookup through this activity resolves in that language. LocaleList.setDefault also
        // changes the default for the whole process.
        val newLocale = getLocaleEnabled()
        val newConfig = newBase.resources.getConfiguration()
        newConfig.setLocale(newLocale)
        val localeList = LocaleList(newLocale)
        LocaleList.setDefault(localeList)
        newConfig.setLocales(localeList)
        val context = newBase.createConfigurationContext(newConfig)

        super.attachBaseContext(LocalizationContextWrapper(context))

        // This runs after super.attachBaseContext, because until then the activity has no base
        // context to act as a Context.
        CanteenDataStorageHandler.deleteAllCache(this)
    }



    override fun onCreate(savedInstanceState: Bundle?) {

        // The splash screen is installed before super.onCreate, which the splash screen library
        // requires.
        installSplashScreen()

        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        viewModel.setupCustomTabsActivityResultListener(this)

        // The refresh runs on lifecycleScope, so it is cancelled if the activity is destroyed, and
        // setContent below does not wait for it.
        lifecycleScope.launch {
            viewModel.refreshLoginEntities(LoginEntitiesRefreshMode.EVERYTHING)
        }

        Sentry.addBreadcrumb("Start: binding")

        setContent {
            Content()
        }

        val density = resources.displayMetrics.densityDpi
        AppLog.logger.verbose("Run on device with display density of $density DPI")
    }


    @Composable
    fun Content(viewModel: StartViewModel = getViewModel()) {

        // collectAsState recomposes Content each time one of these flows emits, so navigation and
        // theme follow the view model.
        val startDestination by viewModel.startDestinationState.collectAsState()
        val setupState by viewModel.setupState.collectAsState()
        val darkTheme = viewModel.themeSetting.collectAsState().value.isDarkTheme()

        AppTheme {
            StartNavigation(
                darkTheme = darkTheme,
                startDestination = startDestination,
                setupState = setupState,
                viewModel = viewModel,
                activity = this@StartActivity
            )
        }
    }
}
