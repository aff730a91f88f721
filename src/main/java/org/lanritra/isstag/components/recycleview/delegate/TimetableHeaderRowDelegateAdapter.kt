/*
 * Binds the highlighted header card of the timetable timeline: the adapter inflates a holder per
 * request, and bind fills it from a TimetableHeaderRowItem. Besides the course name, time range,
 * location and event-type icon and colour it shares with ordinary rows, the card shows the event's
 * date and whether that event is running now or still ahead. Tapping the card navigates through
 * navController, using directions that navFunc builds from the department and course abbreviation.
 */
package org.lanritra.isstag.components.recycleview.delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.timetable_timeline_header_row_item.view.*
import org.joda.time.Interval
import org.lanritra.isstag.R
import org.lanritra.isstag.components.recycleview.model.TimetableHeaderRowItem
import org.lanritra.isstag.components.recycleview.model.ViewType
import pl.hypeapp.materialtimelineview.MaterialTimelineView

/**
 * The inner holders read navController and navFunc when a click happens; navFunc receives the
 * department first and the course abbreviation second.
 */
class TimetableHeaderRowDelegateAdapter(
    val navController: NavController,
    val navFunc: (String, String) -> NavDirections
): ViewTypeDelegateAdapter {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TimetableHeaderRowViewHolder(parent)
    }

    /**
     * The casts assume the caller pairs this delegate only with header holders and
     * TimetableHeaderRowItem values; any other pairing throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ViewType) {
        (holder as TimetableHeaderRowViewHolder).bind(item as TimetableHeaderRowItem)
    }

    inner class TimetableHeaderRowViewHolder(
        view: ViewGroup
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(view.context).inflate(
            R.layout.timetable_timeline_header_row_item,
            view,
            false
        )
    ) {
        /**
         * Runs on every bind, including for recycled holders, so the click listener is set again
         * here to capture the current item rather than the one a reused view was first shown with.
         */
        fun bind(item: TimetableHeaderRowItem) = with(itemView) {
            // set timeline item is first or last
            if (item.isFirstItem) {
                tvHeaderItem.position = MaterialTimelineView.POSITION_FIRST
            } else if (item.isLastItem) {
                tvHeaderItem.position = MaterialTimelineView.POSITION_LAST
            }

            // go to course click
            this.tvHeaderItem.setOnClickListener { _ -> navController.navigate(navFunc(item.department, item.courseAbbreviation)) }

            // Combines the item's date with its start and end times; a null date leaves both
            // values null.
            val startDateTime = item.date?.toLocalDateTime(item.timeFrom)
            // Joda's containsNow treats the start as inclusive and the end as exclusive. For a
            // 9:00 to 10:30 event on today's date, a bind at 9:45 shows the in-progress text, and
            // a bind at 10:30 shows the next-event text. Joda rejects an interval whose end comes
            // before its start.
            val endDateTime = item.date?.toLocalDateTime(item.timeTo)
            // set event in progress or next event
            if (Interval(startDateTime?.toDateTime(), endDateTime?.toDateTime()).containsNow()) {
                // The text only changes at bind time, so a card bound before the event starts
                // keeps the next-event text until it is bound again.
                tvHeaderNextDescription.text = this.resources.getText(R.string.timetable_header_next_description_in_progress)
            } else {
                tvHeaderNextDescription.text = this.resources.getText(R.string.timetable_header_next_description_next_event)
            }

            // set next date
            tvHeaderNextDate.text = item.date?.toString("d. M. yyyy")

            // set event type
            when (item.eventType) {
                "CCR" -> {
                    // Each known code sets both the icon and the card background colour; codes
                    // outside these five change neither.
                    ivHeaderEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.course_credit))
                    tvHeaderItem.setBackgroundResource(R.color.colorCourseCreditBackground)
                }
                "EXA" -> {
                    ivHeaderEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exam))
                    tvHeaderItem.setBackgroundResource(R.color.colorExamBackground)
                }
                "LAB" -> {
                    ivHeaderEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.labs))
                    tvHeaderItem.setBackgroundResource(R.color.colorLabsBackground)
                }
                "LEC" -> {
                    ivHeaderEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lecture))
                    tvHeaderItem.setBackgroundResource(R.color.colorLectureBackground)
                }
                "SEM" -> {
                    ivHeaderEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.seminar))
                    tvHeaderItem.setBackgroundResource(R.color.colorSeminarBackground)
                }
            }

            // set event time
            tvHeaderCourseTime.text = item.timeFrom?.toString("H:mm") + " - " + item.timeTo?.toString("H:mm")

            // set location
            tvHeaderCourseLocation.text = item.location
            // A resource id of 0 means no drawable, so the location pin appears only when the
            // location text is non-empty.
            tvHeaderCourseLocation.setCompoundDrawablesWithIntrinsicBounds(
                if (item.location.isNotEmpty()) R.drawable.location else 0,
                0,
                0,
                0)

            // set name of course
            tvHeaderCourseName.text = "${item.department}/${item.courseAbbreviation}"
        }
    }
}
