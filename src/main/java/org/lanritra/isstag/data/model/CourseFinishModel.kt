package org.lanritra.isstag.data.model

import androidx.room.Entity
import androidx.room.TypeConverters
import org.joda.time.LocalDate
import org.lanritra.isstag.utils.DatabaseConverters
import org.lanritra.isstag.ws.domain.stag.znamky.CourseFinishDomain

/**
 * Room table with one row per combination of personal number, semester, year, department and
 * course abbreviation, so these five fields together identify a record.
 */
@Entity(
    tableName = "coursesFinished",
    primaryKeys = ["personalNumber", "semester", "year", "department", "courseAbbreviation"]
)
/**
 * Registers DatabaseConverters for this entity's fields that Room cannot store directly, such as
 * the Joda LocalDate dates.
 */
@TypeConverters(DatabaseConverters::class)
data class CourseFinishModel(
    val department: String,
    val courseAbbreviation: String,
    val year: Int,
    val semester: String,
    val personalNumber: String,
    val hasExam: Boolean,
    val exEvaluationValues: String,
    val exDate: LocalDate?,
    val exEvaluation: String,
    val exPoints: Double?,
    val exAttempts: Int,
    val exLanguage: String,
    val exExaminer: String,
    val ccDate: LocalDate?,
    val ccEvaluation: String?,
    val ccAttempts: Int?,
    val ccExaminer: String?,
    val ccRecognized: Boolean
) {
    /**
     * Builds a row from a domain record plus separately supplied flag and dates. A blank exam
     * attempt becomes 0, but other non-numeric attempt or year text makes toInt throw. Points that
     * fail to parse become null. ccRecognized is true only for exactly "A", so "N" or null gives
     * false.
     */
    constructor(
        course: CourseFinishDomain,
        hasExam: Boolean,
        examDate: LocalDate?,
        courseCreditDate: LocalDate?
    ) : this(
        course.katedra,
        course.zkratka,
        course.rok.toInt(),
        course.semestr,
        course.os_cislo,
        hasExam,
        course.zk_typ_hodnoceni,
        examDate,
        course.zk_hodnoceni,
        course.zk_body?.toDoubleOrNull(),
        if (course.zk_pokus == "") 0 else course.zk_pokus.toInt(),
        course.zk_jazyk,
        course.zk_ucit_jmeno,
        courseCreditDate,
        course.zppzk_hodnoceni,
        course.zppzk_pokus?.toInt(),
        course.zppzk_ucit_jmeno,
        course.zppzk_uznan == "A"
    )
}
