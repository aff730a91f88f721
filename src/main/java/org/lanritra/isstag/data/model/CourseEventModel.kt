/*
 * Holds one timetable event per row of the Room table courseEvents. The registered
 * DatabaseConverters let Room store the Joda time and date columns.
 */
package org.lanritra.isstag.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.lanritra.isstag.utils.DatabaseConverters
import org.lanritra.isstag.ws.domain.stag.rozvrhy.TimetableEventDomain

@Entity(tableName = "courseEvents")
@TypeConverters(DatabaseConverters::class)
data class CourseEventModel(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val eventId: Long,
    val fullName: String,
    val department: String,
    val courseAbbreviation: String,
    val buildingAbbreviation: String?,
    val room: String?,
    val type: String,
    val timeFrom: LocalTime?,
    val timeTo: LocalTime?,
    val date: LocalDate?,
    val eventOwnerType: String
) {
    /**
     * Times, date and owner type come in as arguments rather than from the event. The id is passed
     * as 0 so that every inserted conversion gets a new generated key.
     */
    constructor(event: TimetableEventDomain, timeFrom: LocalTime?, timeTo: LocalTime?, date: LocalDate?, eventOwnerType: String) :
            this(0, event.roakIdno, event.nazev, event.katedra, event.predmet, event.budova, event.mistnost, event.typAkce, timeFrom, timeTo, date, eventOwnerType)
}
