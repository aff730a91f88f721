/*
 * Stores StagUserInfoModel rows, replacing on conflict, and reads them back either by user name or
 * all at once.
 */
package org.lanritra.isstag.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.lanritra.isstag.data.model.StagUserInfoModel

@Dao
abstract class StagUserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertUserInfo(userInfo: StagUserInfoModel)

    /**
     * Null when no row has this user name; LIMIT 1 keeps one if several do.
     */
    @Query("SELECT * FROM stagUserInfo WHERE userName = :userName LIMIT 1")
    abstract fun getUserInfoByUsername(userName: String): StagUserInfoModel?

    @Query("SELECT * FROM stagUserInfo")
    abstract fun getUserInfos(): List<StagUserInfoModel>

}
