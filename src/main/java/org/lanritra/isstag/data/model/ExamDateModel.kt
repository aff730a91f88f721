package org.lanritra.isstag.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import org.joda.time.LocalDateTime
import org.lanritra.isstag.utils.DatabaseConverters
import org.lanritra.isstag.ws.domain.stag.terminy.ExamDateDomain

/**
 * Room entity for one exam date, keyed by dateId. LocalDateTime columns are stored through
 * DatabaseConverters. Since dateId is the primary key, a second row with the same id collides with
 * the stored one rather than adding a new row.
 */
@Entity(tableName = "examDates")
@TypeConverters(DatabaseConverters::class)
data class ExamDateModel(

    @PrimaryKey
    val dateId: Long = 0, // ID of exam date

    val teacherId: Long,
    val department: String, // short abbreviation of department (katedra)
    val courseAbbreviation: String, // abbreviation of course - e.g. "PMA"
    val occupancy: Int, // current occupancy, parsed from obsazeni
    val occupancyLimit: Int?, // occupancy limit, parsed from limit
    val examDateStart: LocalDateTime,
    val examDateEnd: LocalDateTime,
    val building: String, // building identification
    val room: String, // name of room where test is supposed to be held
    val note: String, // additional notes
    // registration and unregistration
    val deadlineToRegister : LocalDateTime,
    val deadlineToUnregister : LocalDateTime,
    val registrationStart : LocalDateTime?,
    val registered: Boolean, // are you registered for this date?
    val canRegisterOrUnregister: Boolean, // can you (un)register for this date?
    val codeRegUnregAllowState: String, // code of the reason why (un)registration is not allowed
    val textRegUnregAllowState: String?, // text of the reason why (un)registration is not allowed

    val studentNumber: String, // your student number (osCislo)

) {

    /**
     * Builds the entity from a web service record, taking the date values as separate arguments.
     * obsazeni must parse as an integer or toInt throws NumberFormatException; a literal "null"
     * limit or a null one becomes null (no limit), and a literal "null" note becomes an empty
     * string.
     */
    constructor(examDateDomain: ExamDateDomain,
                examDateStart: LocalDateTime,
                examDateEnd: LocalDateTime,
                deadlineToRegister: LocalDateTime,
                deadlineToUnregister: LocalDateTime,
                registrationStart: LocalDateTime?


    ) : this(
        dateId = examDateDomain.termIdno,
        teacherId = examDateDomain.ucitIdno,
        department = examDateDomain.katedra,
        courseAbbreviation = examDateDomain.predmet,
        occupancy = examDateDomain.obsazeni.toInt(),
        occupancyLimit = if (examDateDomain.limit == "null") null else examDateDomain.limit?.toInt(),
        examDateStart = examDateStart,
        examDateEnd = examDateEnd,
        building = examDateDomain.budova,
        room = examDateDomain.mistnost,
        note = if (examDateDomain.poznamka != "null") examDateDomain.poznamka else "", // "null" string check
        deadlineToRegister = deadlineToRegister,
        deadlineToUnregister = deadlineToUnregister,
        registrationStart = registrationStart,
        registered = examDateDomain.zapsan,
        canRegisterOrUnregister = examDateDomain.lzeZapsatOdepsat,
        codeRegUnregAllowState = examDateDomain.kodDuvoduProcNelzeZapsatOdepsat,
        textRegUnregAllowState = examDateDomain.textDuvoduProcNelzeZapsatOdepsat,
        studentNumber = examDateDomain.osCislo
    )

}
