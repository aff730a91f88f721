/*
 * Inflates the student exam-dates screen and keeps its exam list, no-exams text, CoordinatorLayout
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
 * View binding of layout fragment_exam_dates_student, written as the view-binding generator would make it.
 */
class FragmentExamDatesStudentBinding private constructor(val root: SwipeRefreshLayout) {
    val rvFedsItems: RecyclerView = root.findViewById(R.id.rvFedsItems)
    val tvFedsNoExams: TextView = root.findViewById(R.id.tvFedsNoExams)
    val clFeds: CoordinatorLayout = root.findViewById(R.id.clFeds)
    /**
     * findViewById also matches the view it is called on, so srlFeds is root when the layout gives
     * root this id.
     */
    val srlFeds: SwipeRefreshLayout = root.findViewById(R.id.srlFeds)

    companion object {
        // Inflates unattached so the root can be cast. It adds the root to parent only when
        // attachToParent is true and parent is non-null.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentExamDatesStudentBinding =
            FragmentExamDatesStudentBinding(inflater.inflate(R.layout.fragment_exam_dates_student, parent, false) as SwipeRefreshLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
