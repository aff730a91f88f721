package org.lanritra.isstag

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.lanritra.isstag.di.appModules
import timber.log.Timber

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        stopKoin() // one Koin per Application: Robolectric creates a new App for every test
        startKoin {
            androidContext(this@App)
            modules(appModules)
        }
    }
}
