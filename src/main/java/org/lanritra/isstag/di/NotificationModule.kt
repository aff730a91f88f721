/*
 * Registers a NotificationRepository and a SystemNotificationBuilder as Koin singletons.
 */
package org.lanritra.isstag.di

import data.NotificationRepository
import org.koin.dsl.module
import system.SystemNotificationBuilder

val notificationModule = module {
    single { NotificationRepository(get()) }
    single { SystemNotificationBuilder() }
}
