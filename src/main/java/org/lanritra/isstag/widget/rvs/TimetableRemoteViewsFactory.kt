/*
 * Supplies the timetable widget's list rows. onDataSetChanged reloads course events from the
 * database and keeps only dated events that have not yet ended, sorted by start time. getCount,
 * getViewAt and getItemId then read that cached list by position. Each row shows the three texts
 * that rowTexts builds for its event.
 */
package org.lanritra.isstag.widget.rvs

import android.content.Context
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import org.joda.time.LocalDateTime
import org.lanritra.isstag.R
import org.lanritra.isstag.data.database.getStagDatabase
import org.lanritra.isstag.data.model.CourseEventModel

/** The timetable widget's rows: one per upcoming course event in the program's events database. */
class TimetableRemoteViewsFactory(private val context: Context) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Empty until the first onDataSetChanged, so the list reports zero rows before then.
     */
    private var events: List<CourseEventModel> = emptyList()

    override fun onCreate() = Unit

    override fun onDataSetChanged() {
        // A blocking database read; RemoteViewsFactory permits synchronous work in this callback.
        events = upcomingEvents(getStagDatabase(context).eventsDao.getCourseEvents())
    }

    override fun onDestroy() = Unit

    override fun getCount() = events.size

    override fun getViewAt(position: Int): RemoteViews {
        // Destructuring relies on rowTexts returning exactly three strings, in the order course,
        // date and time, room.
        val (course, dateTime, room) = rowTexts(events[position])
        return RemoteViews(context.packageName, R.layout.timetable_widget_row).apply {
            setTextViewText(R.id.tvWidgetCourse, course)
            setTextViewText(R.id.tvWidgetDateTime, dateTime)
            setTextViewText(R.id.tvWidgetRoom, room)
        }
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    /**
     * The event's id serves as the row id, which hasStableIds declares stable across reloads.
     */
    override fun getItemId(position: Int) = events[position].id

    override fun hasStableIds() = true

    /**
     * rowTexts joins building and room with a hyphen and skips whichever is null. For example, UC
     * and 101 give UC-101, while a null building and 101 give just 101.
     */
    companion object {
        /** Dated events that have not ended yet, soonest first. */
        fun upcomingEvents(events: List<CourseEventModel>): List<CourseEventModel> {
            val now = LocalDateTime.now()
            // An event is kept while its end, its date at timeTo, is strictly after now; an event
            // ending at 10:00 drops out at exactly 10:00. Sorting then uses the date at timeFrom.
            return events.filter { it.date != null && it.date.toLocalDateTime(it.timeTo).isAfter(now) }
                .sortedBy { it.date!!.toLocalDateTime(it.timeFrom) }
        }

        /** A row's course, date and time, and room. */
        fun rowTexts(event: CourseEventModel) = listOf(
            "${event.department}/${event.courseAbbreviation} ${event.fullName}",
            "${event.date?.toString("d. M. yyyy")} ${event.timeFrom?.toString("H:mm")} - ${event.timeTo?.toString("H:mm")}",
            listOfNotNull(event.buildingAbbreviation, event.room).joinToString("-")
        )
    }
}
