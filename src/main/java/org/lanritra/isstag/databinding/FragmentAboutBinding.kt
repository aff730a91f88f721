/*
 * Inflates the about screen and keeps its LinearLayout root and two text views, each found by id
 * once, when the binding is built.
 */
package org.lanritra.isstag.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.lanritra.isstag.R

/**
 * View binding of layout fragment_about, written as the view-binding generator would make it.
 */
class FragmentAboutBinding private constructor(val root: LinearLayout) {
    val tvFaInfo: TextView = root.findViewById(R.id.tvFaInfo)
    val tvFaAuthor: TextView = root.findViewById(R.id.tvFaAuthor)

    companion object {
        // The layout is always inflated unattached, which makes the root cast valid. The root is
        // added to parent only when attachToParent is true and parent is non-null.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAboutBinding =
            FragmentAboutBinding(inflater.inflate(R.layout.fragment_about, parent, false) as LinearLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
