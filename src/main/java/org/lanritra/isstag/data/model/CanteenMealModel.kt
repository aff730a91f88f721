/*
 * Room entity for one dated canteen meal with three prices and allergens kept as strings.
 */
package org.lanritra.isstag.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import org.joda.time.LocalDate
import org.lanritra.isstag.utils.DatabaseConverters

/**
 * Room needs these converters to store the LocalDate; a mealId of 0 gets a new generated key on
 * insert.
 */
@Entity(tableName = "canteenMeals")
@TypeConverters(DatabaseConverters::class)
data class CanteenMealModel(
    @PrimaryKey(autoGenerate = true) val mealId: Long = 0,
    val number: Int,
    val name: String,
    val date: LocalDate,
    val foodType: String,
    val externalPrice: Int,
    val employeePrice: Int,
    val studentPrice: Int,
    val allergensIds: String,
    val allergens: String,
)
