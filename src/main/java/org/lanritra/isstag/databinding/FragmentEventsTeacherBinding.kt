/*
 * Inflates the teacher events screen and keeps its event list, no-events text, CoordinatorLayout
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
 * View binding of layout fragment_events_teacher, written as the view-binding generator would make it.
 */
class FragmentEventsTeacherBinding private constructor(val root: SwipeRefreshLayout) {
    val rvFetItems: RecyclerView = root.findViewById(R.id.rvFetItems)
    val tvFetNoEvents: TextView = root.findViewById(R.id.tvFetNoEvents)
    val clFet: CoordinatorLayout = root.findViewById(R.id.clFet)
    /**
     * findViewById checks root too, so srlFet is the root whenever the layout gives root this id.
     */
    val srlFet: SwipeRefreshLayout = root.findViewById(R.id.srlFet)

    companion object {
        // Inflation never attaches, so the returned view is the layout root and can be cast. The
        // root is added to parent only when attachToParent is true and parent is non-null.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentEventsTeacherBinding =
            FragmentEventsTeacherBinding(inflater.inflate(R.layout.fragment_events_teacher, parent, false) as SwipeRefreshLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
