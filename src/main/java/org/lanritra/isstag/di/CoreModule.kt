/*
 * Registers the app's appDataStore and a TokenStore as Koin singletons, each built on first
 * request.
 */
package org.lanritra.isstag.di

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import storage.TokenStore
import storage.appDataStore

val coreModule = module {
    single { androidContext().appDataStore }
    single { TokenStore(androidContext(), get()) }
}
