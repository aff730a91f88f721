/*
 * Lazily builds one shared canteen database per process, checking and building under a class lock
 * so concurrent first calls create only one instance.
 */
@file:JvmName("ExternalDatabaseKt")

package org.lanritra.isstag.data.database

import android.content.Context
import androidx.room.Room

private lateinit var INSTANCE: ExternalDatabase

fun getExternalDatabase(context: Context): ExternalDatabase {
    synchronized(ExternalDatabase::class) {
        if (!::INSTANCE.isInitialized) {
            INSTANCE = Room.databaseBuilder(context.applicationContext, ExternalDatabase::class.java, "externalDb").build()
        }
    }

    return INSTANCE
}
