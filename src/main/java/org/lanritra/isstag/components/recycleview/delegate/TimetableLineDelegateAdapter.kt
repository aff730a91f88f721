/*
 * Binds the separator lines of the timetable timeline, which show either a day's date or the
 * length of a break between events. The adapter inflates a holder, and bind chooses one of the two
 * text views from the TimetableLineItem and hides the other.
 */
package org.lanritra.isstag.components.recycleview.delegate

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.timetable_timeline_line_item.view.*
import org.joda.time.format.PeriodFormat
import org.lanritra.isstag.R
import org.lanritra.isstag.components.recycleview.model.TimetableLineItem
import org.lanritra.isstag.components.recycleview.model.ViewType

class TimetableLineDelegateAdapter: ViewTypeDelegateAdapter {
    /**
     * Inflates the layout without attaching it, because RecyclerView attaches the view when it
     * places it.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TimetableLineViewHolder(parent)
    }

    /**
     * The casts throw ClassCastException unless the caller pairs this delegate only with line
     * holders and TimetableLineItem values.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ViewType) {
        (holder as TimetableLineViewHolder).bind(item as TimetableLineItem)
    }

    inner class TimetableLineViewHolder(view: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(view.context).inflate(
            R.layout.timetable_timeline_line_item,
            view,
            false
        )
    ) {
        fun bind(item: TimetableLineItem) = with(itemView) {
            // get device locale
            val locale = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)

            // The locale comes from the system configuration, not the app's resources, and both
            // formatters use it. When an item has both a date and a pause, the date takes
            // precedence.
            if (item.date != null) {
                this.tvLineDate.text = item.date?.toString("E d. M. yyyy", locale)
                this.tvLineDate.visibility = View.VISIBLE
                this.tvLineTimeInterval.visibility = View.GONE
            } else if (item.timePause != null){
                // Prints the period in words, so a pause stored as 1 hour and 30 minutes reads "1
                // hour and 30 minutes" under English defaults.
                tvLineTimeInterval.text = PeriodFormat.getDefault().withLocale(locale).print(item.timePause)
                this.tvLineTimeInterval.visibility = View.VISIBLE
                this.tvLineDate.visibility = View.GONE
            }
        }
    }
}
