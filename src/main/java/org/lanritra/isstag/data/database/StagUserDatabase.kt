/*
 * Declares the Room database holding user info and token rows, each reached through its own DAO,
 * stored apart from the course and canteen databases.
 */
package org.lanritra.isstag.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import org.lanritra.isstag.data.dao.StagTokenDao
import org.lanritra.isstag.data.dao.StagUserDao
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.data.model.StagUserInfoModel

@Database(entities = [StagUserInfoModel::class, StagTokenModel::class], version = 1, exportSchema = false)
abstract class StagUserDatabase : RoomDatabase() {
    abstract val stagUserDao: StagUserDao
    abstract val stagTokenDao: StagTokenDao
}
