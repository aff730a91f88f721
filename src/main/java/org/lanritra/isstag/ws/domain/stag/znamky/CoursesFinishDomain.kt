/*
 * Wraps a list of CourseFinishDomain records under student_na_predmetu.
 */
package org.lanritra.isstag.ws.domain.stag.znamky

data class CoursesFinishDomain(
    val student_na_predmetu: List<CourseFinishDomain>
)
