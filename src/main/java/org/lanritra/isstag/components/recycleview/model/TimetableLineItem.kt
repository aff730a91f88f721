package org.lanritra.isstag.components.recycleview.model

import org.joda.time.LocalDate
import org.joda.time.Minutes

/**
 * Line item in courses timetable.
 *
 * @property date Date the course is happening.
 * @property timePause Number of free minutes between courses.
 */
data class TimetableLineItem(val date: LocalDate? = null, val timePause: Minutes? = null) :
    ViewType {

    /**
     * Both fields default to null, so one instance can serve as a plain divider with no date or
     * pause shown.
     */
    override val viewType: Int
        get() = ViewType.LINE
}
