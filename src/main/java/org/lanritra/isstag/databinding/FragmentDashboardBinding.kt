/*
 * Inflates the dashboard screen and keeps its list of nearest items, a no-events text, a
 * CoordinatorLayout and the SwipeRefreshLayout. Each view is found by id once, when the binding is
 * built.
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
 * View binding of layout fragment_dashboard, written as the view-binding generator would make it.
 */
class FragmentDashboardBinding private constructor(val root: SwipeRefreshLayout) {
    val rvFdNearestItems: RecyclerView = root.findViewById(R.id.rvFdNearestItems)
    val tvFdNoEvents: TextView = root.findViewById(R.id.tvFdNoEvents)
    val clFd: CoordinatorLayout = root.findViewById(R.id.clFd)
    /**
     * findViewById also tests root itself, so when the layout gives root this id, srlFd is the
     * root.
     */
    val srlFd: SwipeRefreshLayout = root.findViewById(R.id.srlFd)

    companion object {
        // Always inflates unattached so the root can be cast. It attaches the root to parent
        // afterwards only when attachToParent is true and parent is non-null.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDashboardBinding =
            FragmentDashboardBinding(inflater.inflate(R.layout.fragment_dashboard, parent, false) as SwipeRefreshLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
