package org.lanritra.isstag.di

import data.NotificationRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import system.SystemNotificationBuilder

val notificationModule = module {
    single { NotificationRepository(androidContext(), get()) }
    single { SystemNotificationBuilder() }
}
