/*
 * Lazily builds one shared user database under a class lock.
 */
@file:JvmName("StagUserDatabaseKt")

package org.lanritra.isstag.data.database

import android.content.Context
import androidx.room.Room

private lateinit var INSTANCE: StagUserDatabase

fun getStagUserDatabase(context: Context?): StagUserDatabase {
    synchronized(StagUserDatabase::class) {
        // A null context skips building, so a first call made without a context throws when the
        // lateinit is read.
        if (!::INSTANCE.isInitialized && context != null) {
            INSTANCE = Room.databaseBuilder(context.applicationContext, StagUserDatabase::class.java, "stagUserDb").build()
        }
    }

    return INSTANCE
}
