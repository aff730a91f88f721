/*
 * Builds a timetable list from CourseEventModel events and hands each row's view creation and
 * binding to one of three delegate adapters, chosen by the row's view type. refreshData rebuilds
 * the whole list. It turns each event into a row item, or into a header item for the first event
 * when useHeaderItem is set. Between consecutive events it inserts a separator line when the date
 * changes or the gap exceeds MIN_MINUTES_DIFF. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all route through the same delegate list.
 */
package org.lanritra.isstag.components.recycleview.adapter

import android.view.ViewGroup

import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.RecyclerView

import org.joda.time.Minutes
import org.lanritra.isstag.components.recycleview.delegate.TimetableHeaderRowDelegateAdapter
import org.lanritra.isstag.components.recycleview.delegate.TimetableLineDelegateAdapter
import org.lanritra.isstag.components.recycleview.delegate.TimetableRowDelegateAdapter
import org.lanritra.isstag.components.recycleview.delegate.ViewTypeDelegateAdapter
import org.lanritra.isstag.components.recycleview.model.TimetableHeaderRowItem
import org.lanritra.isstag.components.recycleview.model.TimetableLineItem
import org.lanritra.isstag.components.recycleview.model.TimetableRowItem
import org.lanritra.isstag.components.recycleview.model.ViewType
import org.lanritra.isstag.data.model.CourseEventModel

class TimetableTimelineAdapter(
    val useHeaderItem: Boolean,
    navFunc: (String, String) -> NavDirections,
    navController: NavController
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Holds events and separator lines together, so it can be longer than the list passed to
     * refreshData.
     */
    private var items : ArrayList<ViewType>
    /**
     * add(index, element) inserts at that index and throws if the index exceeds the current size.
     * The view-type constants therefore have to fit the insertion order used in init.
     */
    private var delegateAdapters = ArrayList<ViewTypeDelegateAdapter>(3)

    companion object {
        // The gap must be strictly greater than this, so exactly 30 minutes adds no separator.
        private const val MIN_MINUTES_DIFF = 30
    }

    init {
        items = ArrayList()
        // indexes correspond to the view types of the items
        delegateAdapters.add(ViewType.LINE, TimetableLineDelegateAdapter())
        delegateAdapters.add(ViewType.ITEM, TimetableRowDelegateAdapter(navController, navFunc))
        delegateAdapters.add(ViewType.HEADER, TimetableHeaderRowDelegateAdapter(navController, navFunc))
    }

    /**
     * viewType comes from getItemViewType and is used directly as an index into delegateAdapters.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = delegateAdapters[viewType].onCreateViewHolder(parent)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Looks up the same delegate that created this holder, so binding receives the item type
        // it expects.
        val adapter = delegateAdapters[getItemViewType(position)]
        adapter.onBindViewHolder(holder, items[position])
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * Clears the list first, so each call fully replaces the contents instead of appending to
     * them.
     */
    fun refreshData(newItems: List<CourseEventModel>) {
        items.clear()
        newItems.forEachIndexed { index, newItem ->
            //Ak je to prvy item a chceme header item, pridaj header item
            if (useHeaderItem && index == 0)
                // A header is made only at index 0, so its isFirstItem is always true. With a
                // single event it is also the last item.
                items.add(
                    TimetableHeaderRowItem(
                        department = newItem.department,
                        courseAbbreviation = newItem.courseAbbreviation,
                        location =
                        if (newItem.buildingAbbreviation == null || newItem.room == null) ""
                        else {
                            // Location is empty if either part is missing; otherwise, e.g.,
                            // building "A" and room "101" give "A/101".
                            newItem.buildingAbbreviation + "/" +  newItem.room
                        },
                        timeFrom = newItem.timeFrom,
                        timeTo = newItem.timeTo,
                        date = newItem.date,
                        eventType = getEventTypeAbbreviation(newItem),
                        isFirstItem = index == 0,
                        isLastItem = index == newItems.size - 1
                    )
                )
            else
                items.add(
                    TimetableRowItem(
                        department = newItem.department,
                        courseAbbreviation = newItem.courseAbbreviation,
                        location =
                            if (newItem.buildingAbbreviation == null || newItem.room == null) ""
                            else {
                                newItem.buildingAbbreviation + "/" +  newItem.room
                            },
                        timeFrom = newItem.timeFrom,
                        timeTo = newItem.timeTo,
                        date = newItem.date,
                        eventType = getEventTypeAbbreviation(newItem),
                        isFirstItem = index == 0,
                        isLastItem = index == newItems.size - 1
                    )
                )

            // Ak to nie je posledny item, over rozdiel novej udalosti a nasledujucej, ak je vacsi ako 30 min,
            // vloz LineItem medzi ne.
            if (index != newItems.size - 1) {
                // Safe because the surrounding check excludes the last index.
                val nextItem = newItems[index + 1]
                // A date change takes precedence over the time gap. The separator carries the next
                // event's date, and no pause is computed.
                if (newItem.date != null && nextItem.date != null && newItem.date != nextItem.date)
                    items.add(TimetableLineItem(date = nextItem.date))
                else if (newItem.timeTo != null && nextItem.timeFrom != null){
                    // For example, one event ends at 10:00 and the next starts at 10:45, giving 45
                    // minutes, so a separator with that pause is added. Overlapping events give a
                    // negative value and add nothing.
                    val minutes = Minutes.minutesBetween(newItem.timeTo, nextItem.timeFrom)
                    if (minutes.minutes > MIN_MINUTES_DIFF) {
                        items.add(TimetableLineItem(timePause = minutes))
                    }
                }
            }
        }
        // Redraws every row, since items were rebuilt without tracking individual changes.
        notifyDataSetChanged()
    }

    /**
     * Maps four known type values to three-letter codes. Any other value, including an
     * unrecognized one, falls back to "LEC".
     */
    private fun getEventTypeAbbreviation(newItem: CourseEventModel): String = when (newItem.type) {
        "Zkouška" -> "EXA"
        "Seminář" -> "SEM"
        "Zápočet" -> "CCR"
        "Cvičení" -> "LAB"
        else -> "LEC"
    }
}
