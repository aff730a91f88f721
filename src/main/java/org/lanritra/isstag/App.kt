package org.lanritra.isstag

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.lanritra.isstag.di.appModules
import timber.log.Timber

/**
 * As a Configuration.Provider, this supplies WorkManager's settings when getInstance is first
 * called.
 */
class App : Application(), Configuration.Provider {
    /** WorkManager starts on first use from this configuration (no manifest merger adds its initializer). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /** Koin starts as the App is attached, before any component (a widget receiver too) is made. */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        stopKoin() // one Koin per Application: Robolectric creates a new App for every test
        startKoin {
            androidContext(this@App)
            modules(appModules)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Logging done before this line, including in attachBaseContext, reaches no tree.
        Timber.plant(Timber.DebugTree())
    }
}
