/*
 * Inflates the finished-courses screen and keeps its list, its empty-state text, a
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
 * View binding of layout fragment_course_finished, written as the view-binding generator would make it.
 */
class FragmentCourseFinishedBinding private constructor(val root: SwipeRefreshLayout) {
    val rvFcfItems: RecyclerView = root.findViewById(R.id.rvFcfItems)
    val tvFcfNoCourses: TextView = root.findViewById(R.id.tvFcfNoCourses)
    /**
     * These lookups run inside root, so each id must be in this layout's tree; a missing one fails
     * the non-null property's check when the binding is built.
     */
    val clFcf: CoordinatorLayout = root.findViewById(R.id.clFcf)
    val srlFcf: SwipeRefreshLayout = root.findViewById(R.id.srlFcf)

    companion object {
        // The layout is inflated without attaching, so its root comes back for the cast. That root
        // is added to parent only when asked and parent is non-null.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCourseFinishedBinding =
            FragmentCourseFinishedBinding(inflater.inflate(R.layout.fragment_course_finished, parent, false) as SwipeRefreshLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
