/*
 * Room entity storing a token, its expiry time and school details, with DatabaseConverters mapping
 * the LocalDateTime column.
 */
package org.lanritra.isstag.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import org.joda.time.LocalDateTime
import org.lanritra.isstag.utils.DatabaseConverters

@Entity(tableName = "stagToken")
@TypeConverters(DatabaseConverters::class)
data class StagTokenModel(
    @PrimaryKey
    val id: Long = 0,
    val token: String,
    val dateExpiration: LocalDateTime,
    val schoolName: String,
    val schoolWsUrl: String
) {
    fun isTokenExpired(): Boolean {
        // Uses the device's local clock; exactly at dateExpiration the token still counts as
        // valid.
        return LocalDateTime.now().isAfter(dateExpiration)
    }
}
