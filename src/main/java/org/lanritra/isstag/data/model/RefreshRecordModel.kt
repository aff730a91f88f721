/*
 * Room entity keeping one refresh time per record ID, with LocalDateTime values stored through
 * DatabaseConverters.
 */
package org.lanritra.isstag.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import org.joda.time.LocalDateTime
import org.lanritra.isstag.utils.DatabaseConverters

/**
 * recordId is the primary key, so each ID has at most one row; refreshTime is a var and can be
 * changed in place.
 */
@Entity(tableName = "refreshRecords")
@TypeConverters(DatabaseConverters::class)
data class RefreshRecordModel(
    @PrimaryKey val recordId: String,
    var refreshTime: LocalDateTime
)
