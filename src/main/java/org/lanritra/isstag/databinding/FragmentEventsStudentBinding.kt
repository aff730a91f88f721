/*
 * Inflates the student events screen and keeps its event list, no-events text, CoordinatorLayout
 * and SwipeRefreshLayout. Each view is found by id once, when the binding is built.
 */
package org.lanritra.isstag.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.lanritra.isstag.R

/**
 * View binding of layout fragment_events_student, written as the view-binding generator would make it.
 */
class FragmentEventsStudentBinding private constructor(val root: SwipeRefreshLayout) {
    val rvFesItems: RecyclerView = root.findViewById(R.id.rvFesItems)
    val tvFesNoEvents: TextView = root.findViewById(R.id.tvFesNoEvents)
    val clFes: CoordinatorLayout = root.findViewById(R.id.clFes)
    /**
     * When the layout gives the root this id, srlFes is the root itself, because findViewById also
     * tests the view it is called on.
     */
    val srlFes: SwipeRefreshLayout = root.findViewById(R.id.srlFes)

    companion object {
        // The layout is inflated with attachToRoot false so its root returns for the cast. The
        // root joins parent only when attachToParent is true and parent is non-null.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentEventsStudentBinding =
            FragmentEventsStudentBinding(inflater.inflate(R.layout.fragment_events_student, parent, false) as SwipeRefreshLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
