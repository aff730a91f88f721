/*
 * Lazily builds one shared "stagDb" Room instance per process under a class lock, using the
 * application context so no Activity is kept alive.
 */
@file:JvmName("StagDatabaseKt")

package org.lanritra.isstag.data.database

import android.content.Context
import androidx.room.Room

private lateinit var INSTANCE: StagDatabase

fun getStagDatabase(context: Context): StagDatabase {
    synchronized(StagDatabase::class) {
        if (!::INSTANCE.isInitialized) {
            INSTANCE = Room.databaseBuilder(context.applicationContext, StagDatabase::class.java, "stagDb").build()
        }
    }

    return INSTANCE
}
