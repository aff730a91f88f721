/*
 * Binds the ordinary course rows of the timetable timeline: the adapter inflates a holder, and
 * bind fills it from a TimetableRowItem with the course name, time range, location, and an icon
 * and background chosen by event type. Unlike the header, a row shows no date or in-progress
 * state, and bind sets every row's timeline position explicitly. Tapping a row navigates through
 * navController, using directions that navFunc builds from the department and course abbreviation.
 */
package org.lanritra.isstag.components.recycleview.delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.timetable_timeline_row_item.view.*
import org.lanritra.isstag.R
import org.lanritra.isstag.components.recycleview.model.TimetableRowItem
import org.lanritra.isstag.components.recycleview.model.ViewType
import pl.hypeapp.materialtimelineview.MaterialTimelineView

/**
 * Delegate for ordinary timetable rows, which cover the same event types as the header, including
 * course credits and exams.
 */
class TimetableRowDelegateAdapter(
    val navController: NavController,
    val navFunc: (String, String) -> NavDirections
): ViewTypeDelegateAdapter {
    /**
     * Inflates the row layout without attaching it, because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TimetableRowViewHolder(parent)
    }

    /**
     * The casts assume this delegate only ever receives row holders and TimetableRowItem values;
     * any other pairing throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ViewType) {
        (holder as TimetableRowViewHolder).bind(item as TimetableRowItem)
    }

    /**
     * As an inner class, each holder reads navController and navFunc from the adapter that created
     * it.
     */
    inner class TimetableRowViewHolder(
        view: ViewGroup
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(view.context).inflate(
            R.layout.timetable_timeline_row_item,
            view,
            false
        )
    ) {
        /**
         * Every view is written on each bind because RecyclerView reuses holders for different
         * items. The click listener is replaced so that it navigates for the current item, not the
         * previous one.
         */
        fun bind(item: TimetableRowItem) = with(itemView) {
            // set timeline item is first or last
            if (item.isFirstItem) {
                // All three branches assign a position, so a recycled row never keeps the first or
                // last marker of its previous item. An item flagged as both first and last gets
                // the first position.
                tvRowItem.position = MaterialTimelineView.POSITION_FIRST
            } else if (item.isLastItem) {
                tvRowItem.position = MaterialTimelineView.POSITION_LAST
            } else {
                tvRowItem.position = MaterialTimelineView.POSITION_MIDDLE
            }

            // go to course click
            this.tvRowItem.setOnClickListener { _ -> navController.navigate(navFunc(item.department, item.courseAbbreviation)) }

            // set event type
            when (item.eventType) {
                "CCR" -> {
                    // Each known code sets both the icon and the row background colour; codes
                    // outside these five change neither.
                    ivRowEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.course_credit))
                    tvRowItem.setBackgroundResource(R.color.colorCourseCreditBackground)
                }
                "EXA" -> {
                    ivRowEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exam))
                    tvRowItem.setBackgroundResource(R.color.colorExamBackground)
                }
                "LAB" -> {
                    ivRowEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.labs))
                    tvRowItem.setBackgroundResource(R.color.colorLabsBackground)
                }
                "LEC" -> {
                    ivRowEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lecture))
                    tvRowItem.setBackgroundResource(R.color.colorLectureBackground)
                }
                "SEM" -> {
                    ivRowEventType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.seminar))
                    tvRowItem.setBackgroundResource(R.color.colorSeminarBackground)
                }
            }

            // set event time
            tvRowCourseTime.text = item.timeFrom?.toString("H:mm") + " - " + item.timeTo?.toString("H:mm")

            // set location
            tvRowCourseLocation.text = item.location
            // A resource id of 0 removes the start drawable, so the location pin appears only when
            // the location text is non-empty.
            tvRowCourseLocation.setCompoundDrawablesWithIntrinsicBounds(
                if (item.location.isNotEmpty()) R.drawable.location else 0,
                0,
                0,
                0)

            // set name of course
            tvRowCourseName.text = "${item.department}/${item.courseAbbreviation}"
        }
    }
}
