/*
 * Room data access for the canteenMeals table: a refresh swaps every stored meal in one
 * transaction, and readers observe the table through LiveData.
 */
package org.lanritra.isstag.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.lanritra.isstag.data.model.CanteenMealModel

@Dao
abstract class CanteenDao {

    /**
     * Wrapped in one transaction, so observers never see the emptied table between the delete and
     * the insert.
     */
    @Transaction
    open fun updateAllMeals(meals: List<CanteenMealModel>) {
        deleteAllCanteenMeals()
        insertCanteenMeals(meals)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCanteenMeals(meals: List<CanteenMealModel>)


    @Query("SELECT * FROM canteenMeals")
    abstract fun getCanteenMeals(): LiveData<List<CanteenMealModel>>

    @Query("DELETE FROM canteenMeals")
    abstract fun deleteAllCanteenMeals()

}
