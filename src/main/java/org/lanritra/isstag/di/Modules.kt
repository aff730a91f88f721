package org.lanritra.isstag.di

import org.koin.core.module.Module

/** The app's Koin modules, started by [org.lanritra.isstag.App]. */
val appModules: List<Module> = listOf(coreModule, mainModule, notificationModule, startModule)
