/*
 * Registers the main screen's Koin bindings. Singletons cover the user-agent string,
 * FirebaseAnalytics, UserRepository and two view models, and MainViewModel is a Koin viewModel
 * definition.
 */
package org.lanritra.isstag.di

import com.google.firebase.analytics.FirebaseAnalytics
import mainscreen.MainViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import user.UserRepository
import viewmodel.LocationViewModel
import viewmodel.NfcViewModel

val mainModule = module {
    // The app's id and version, e.g. "org.lanritra.isstag/1.0"
    single(named("APP_USER_AGENT")) {
        // PackageManager is read once, on first request of the named string, and the result is
        // reused afterwards.
        val context = androidContext()
        "${context.packageName}/${context.packageManager.getPackageInfo(context.packageName, 0).versionName}"
    }
    single { FirebaseAnalytics.getInstance(androidContext()) }
    single { UserRepository(get()) }
    viewModel { MainViewModel(get(), get()) }
    // Declared with single rather than viewModel, so every injector shares one instance.
    single { NfcViewModel() }
    single { LocationViewModel() }
}
