/*
 * Holds one course's details as a row of the Room table coursesDetails. The secondary constructor
 * fills every column from a CourseDetailsDomain object, copying its fields one to one.
 */
package org.lanritra.isstag.data.model

import androidx.room.Entity
import org.lanritra.isstag.ws.domain.stag.predmety.CourseDetailsDomain

/**
 * The primary key is the department and abbreviation together. Two courses may share an
 * abbreviation only if their departments differ.
 */
@Entity(tableName = "coursesDetails", primaryKeys = ["department", "courseAbbreviation"])
data class CourseDetailModel(
    val department: String,
    val courseAbbreviation: String,
    val year: String,
    val courseName: String,
    val courseFullName: String,
    val isTaughtInWinter: Boolean,
    val isTaughtInSummer: Boolean,
    val credits: Int,
    val courseObjectives: String?,
    val content: String?,
    val prerequisites: String?
) {
    /**
     * Each teaching flag is true only when its domain field equals "A" exactly, and any other
     * value gives false.
     */
    constructor(course: CourseDetailsDomain) :
            this(
                course.katedra,
                course.zkratka,
                course.rok,
                course.nazev,
                course.nazevDlouhy,
                course.vyukaZS == "A",
                course.vyukaLS == "A",
                course.kreditu,
                course.anotace,
                course.prehledLatky,
                course.predpoklady
            )
}
