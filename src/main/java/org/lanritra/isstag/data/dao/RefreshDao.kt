/*
 * Stores refresh records and looks them up by record id; an insert that conflicts with a stored
 * row replaces it.
 */
package org.lanritra.isstag.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.lanritra.isstag.data.model.RefreshRecordModel

@Dao
abstract class RefreshDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRefreshRecord(record: RefreshRecordModel)

    /**
     * Null when no record with this id was ever stored.
     */
    @Query("SELECT * FROM refreshRecords WHERE recordId = :recordId")
    abstract fun getRefreshMethodByRecordId(recordId: String): RefreshRecordModel?

}
