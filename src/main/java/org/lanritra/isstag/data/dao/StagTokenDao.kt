/*
 * Persists a StagTokenModel and reads back a single stored row, or null before any is saved; a
 * conflicting insert replaces the stored row.
 */
package org.lanritra.isstag.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.lanritra.isstag.data.model.StagTokenModel

@Dao
abstract class StagTokenDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertToken(stagToken: StagTokenModel)


    @Query("SELECT * FROM stagToken LIMIT 1")
    abstract fun getStagToken(): StagTokenModel?

}
