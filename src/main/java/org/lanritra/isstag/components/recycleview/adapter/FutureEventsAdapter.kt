/*
 * Lists upcoming course events in a RecyclerView, but shows at most the first two entries of the
 * list. Each row shows the full name, department with course abbreviation, date, time range and
 * location. refreshData replaces the list and redraws every row.
 */
package org.lanritra.isstag.components.recycleview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.lanritra.isstag.R
import org.lanritra.isstag.data.model.CourseEventModel

class FutureEventsAdapter : RecyclerView.Adapter<FutureEventsAdapter.FutureEventsViewHolder>() {
    var data: List<CourseEventModel> = emptyList()

    class FutureEventsViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        var tvEventName: TextView = view.findViewById(R.id.tvEventName)
        var tvShortEventName: TextView = view.findViewById(R.id.tvShortEventName)
        var tvDate: TextView = view.findViewById(R.id.tvLineDate)
        var tvTime: TextView = view.findViewById(R.id.tvTime)
        var tvLocation: TextView = view.findViewById(R.id.tvCourseLocation)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FutureEventsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val eventView = inflater.inflate(R.layout.event_future_row_item, parent, false)

        return FutureEventsViewHolder(eventView)
    }

    /**
     * Caps the row count at two, so a list of five events shows only its first two. An empty list
     * shows nothing.
     */
    override fun getItemCount(): Int {
        return when {
            data.size <= 2 -> data.size
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: FutureEventsViewHolder, position: Int) {
        val model = data[position]

        holder.tvEventName.text = model.fullName
        holder.tvShortEventName.text = model.department + "/" + model.courseAbbreviation
        // Builds the date from its day, month and year fields joined by ". ", with no
        // zero-padding.
        holder.tvDate.text = StringBuilder()
            .append(model.date?.dayOfMonth).append(". ")
            .append(model.date?.monthOfYear).append(". ")
            .append(model.date?.year).toString()
        // Shows the start and end times as an "H:mm" range, for example "8:00 - 9:35".
        holder.tvTime.text = StringBuilder()
            .append(model.timeFrom?.toString("H:mm")).append(" - ")
            .append(model.timeTo?.toString("H:mm")).toString()
        // The building abbreviation and room are joined with no separator, so "UC" and "336" give
        // "UC336".
        holder.tvLocation.text = StringBuilder()
            .append(model.buildingAbbreviation)
            .append(model.room).toString()
    }

    fun refreshData(data: List<CourseEventModel>) {
        this.data = data
        notifyDataSetChanged()
    }
}
