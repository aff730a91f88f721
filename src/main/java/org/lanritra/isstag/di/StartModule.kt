/*
 * Registers the start flow's Koin singletons: the user repository backed by the database,
 * settings, a session store and the start view model.
 */
package org.lanritra.isstag.di

import data.IssAppSettingsRepository
import data.UserRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import org.lanritra.isstag.data.database.getStagUserDatabase
import org.lanritra.isstag.repository.StagUserRepository
import session.IssAppSessionStore
import viewmodel.StartViewModel

val startModule = module {
    single {
        // The database is opened inside the definition, so it is built only when the repository is
        // first requested. The repository receives that database's two DAOs.
        val database = getStagUserDatabase(androidContext())
        StagUserRepository(database.stagUserDao, database.stagTokenDao)
    }
    single { IssAppSettingsRepository(androidContext(), get()) }
    single { UserRepository(get()) }
    single { IssAppSessionStore(get(), get(), get()) }
    // One instance for both the activity's inject() and its getViewModel()
    single { StartViewModel(androidContext(), get(), get(), get()) }
}
