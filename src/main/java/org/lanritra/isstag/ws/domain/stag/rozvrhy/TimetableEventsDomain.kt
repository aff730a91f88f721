/*
 * Groups timetable events into one list-holding data class.
 */
package org.lanritra.isstag.ws.domain.stag.rozvrhy

/**
 * The list field is var, so it can be reassigned.
 */
data class TimetableEventsDomain (
        var rozvrhovaAkce: List<TimetableEventDomain>
)
