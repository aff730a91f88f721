package org.lanritra.isstag.components.recycleview.model

import org.joda.time.LocalDate
import org.joda.time.LocalTime

/**
 * Header row item in courses timetable.
 *
 * @property department Abbreviation of department course belongs to.
 * @property courseAbbreviation Abbreviation of the course.
 * @property location Location of the course.
 * @property timeFrom Start time of the course.
 * @property timeTo End time of the course.
 * @property date Date the course is happening.
 * @property eventType Event type.
 * @property isFirstItem Is this item first in its timetable column.
 * @property isLastItem Is this item last in its timetable column.
 */
data class TimetableHeaderRowItem(
    val department: String,
    val courseAbbreviation: String,
    val location: String,
    val timeFrom: LocalTime?,
    val timeTo: LocalTime?,
    val date: LocalDate?,
    val eventType: String,
    val isFirstItem: Boolean = false,
    val isLastItem: Boolean = false
) : ViewType {

    /**
     * The header row carries the same fields as TimetableRowItem and differs only in this type, so
     * an adapter can give it a separate layout. Computed on every read and never stored, so it
     * stays out of equals, hashCode and copy.
     */
    override val viewType: Int
        get() = ViewType.HEADER
}
