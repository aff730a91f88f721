/*
 * Inflates the course detail screen and keeps its text views and SwipeRefreshLayout. Every view is
 * found by id once, when the binding is built, and later reads use these fields.
 */
package org.lanritra.isstag.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.lanritra.isstag.R

/**
 * View binding of layout fragment_course_detail, written as the view-binding generator would make it.
 */
class FragmentCourseDetailBinding private constructor(val root: SwipeRefreshLayout) {
    /**
     * findViewById returns a platform type. Assigning it to a non-null TextView property makes
     * Kotlin check it, so a missing id fails when the binding is built rather than on first use.
     */
    val tvFcdBasicTitle: TextView = root.findViewById(R.id.tvFcdBasicTitle)
    val tvFcdCourseName: TextView = root.findViewById(R.id.tvFcdCourseName)
    val tvFcdAbbreviation: TextView = root.findViewById(R.id.tvFcdAbbreviation)
    val tvFcdCredits: TextView = root.findViewById(R.id.tvFcdCredits)
    val tvFcdTaughtInSemesters: TextView = root.findViewById(R.id.tvFcdTaughtInSemesters)
    val tvFcdCourseObjectivesTitle: TextView = root.findViewById(R.id.tvFcdCourseObjectivesTitle)
    val tvFcdCourseObjectives: TextView = root.findViewById(R.id.tvFcdCourseObjectives)
    val tvFcdPrerequisitesTitle: TextView = root.findViewById(R.id.tvFcdPrerequisitesTitle)
    val tvFcdPrerequisites: TextView = root.findViewById(R.id.tvFcdPrerequisites)
    val tvFcdContentTitle: TextView = root.findViewById(R.id.tvFcdContentTitle)
    val tvFcdContent: TextView = root.findViewById(R.id.tvFcdContent)
    /**
     * findViewById also tests root itself, so srlFcd is the root SwipeRefreshLayout when the
     * layout gives root this id.
     */
    val srlFcd: SwipeRefreshLayout = root.findViewById(R.id.srlFcd)

    companion object {
        // The layout is always inflated with attachToRoot false, so inflate returns its root and
        // the SwipeRefreshLayout cast applies to it. The root is added to parent only when
        // attachToParent is true and parent is non-null.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCourseDetailBinding =
            FragmentCourseDetailBinding(inflater.inflate(R.layout.fragment_course_detail, parent, false) as SwipeRefreshLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
