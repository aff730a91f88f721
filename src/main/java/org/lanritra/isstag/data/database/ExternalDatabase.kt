/*
 * Declares the Room database holding canteen meal rows and exposes CanteenDao as the access point
 * to them.
 */
package org.lanritra.isstag.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import org.lanritra.isstag.data.dao.CanteenDao
import org.lanritra.isstag.data.model.CanteenMealModel

@Database(entities = [CanteenMealModel::class], version = 1, exportSchema = false)
abstract class ExternalDatabase : RoomDatabase() {
    abstract val canteenDao: CanteenDao
}
