/*
 * Inflates the canteen screen and keeps its views: a meal list, three text views and a
 * SwipeRefreshLayout. Each view is found by id once, when the binding is built.
 */
package org.lanritra.isstag.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.lanritra.isstag.R

/**
 * View binding of layout fragment_canteen, written as the view-binding generator would make it.
 */
class FragmentCanteenBinding private constructor(val root: SwipeRefreshLayout) {
    val rvFcMeals: RecyclerView = root.findViewById(R.id.rvFcMeals)
    val tvExternalMealsDescription: TextView = root.findViewById(R.id.tvExternalMealsDescription)
    val tvAllAllergensTitle: TextView = root.findViewById(R.id.tvAllAllergensTitle)
    val tvAllAllergensDescription: TextView = root.findViewById(R.id.tvAllAllergensDescription)
    /**
     * The root is itself a SwipeRefreshLayout. findViewById also tests the view it is called on,
     * so srlFc is root whenever the layout gives root this id.
     */
    val srlFc: SwipeRefreshLayout = root.findViewById(R.id.srlFc)

    companion object {
        // Inflates without attaching, so the call returns the layout root for the cast. It adds
        // the root to parent only on request and only when parent is non-null.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCanteenBinding =
            FragmentCanteenBinding(inflater.inflate(R.layout.fragment_canteen, parent, false) as SwipeRefreshLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
