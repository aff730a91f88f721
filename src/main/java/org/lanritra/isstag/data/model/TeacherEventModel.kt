/*
 * Room entity for the table eventTeachers, keyed by the teacher's own ucitIdno, so there is one
 * row per teacher id.
 */
package org.lanritra.isstag.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.lanritra.isstag.ws.domain.stag.rozvrhy.TeacherDomain

@Entity(tableName = "eventTeachers")
data class TeacherEventModel(
    @PrimaryKey
    val teacherId: Long,
    val name: String,
    val surname: String,
    val frontDegrees: String,
    val backDegrees: String
) {
    /**
     * Missing degree titles become empty strings because these columns are non-null.
     */
    constructor(teacher: TeacherDomain) : this(
        teacher.ucitIdno,
        teacher.jmeno,
        teacher.prijmeni,
        teacher.titulPred ?: "",
        teacher.titulZa ?: ""
    )
}
