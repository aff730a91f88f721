/*
 * Room entity for one allergen in table canteenAllergens, keyed by a numeric id and holding its
 * name and description.
 */
package org.lanritra.isstag.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import org.lanritra.isstag.utils.DatabaseConverters

@Entity(tableName = "canteenAllergens")
@TypeConverters(DatabaseConverters::class)
data class CanteenAllergenModel(
    @PrimaryKey val allergenId: Int,
    val name: String,
    val description: String,
)
