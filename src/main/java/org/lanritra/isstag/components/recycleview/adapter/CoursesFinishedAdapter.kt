/*
 * Binds finished-course models to rows of course_finished_row_item and makes each row navigate to
 * its course. navFunc builds the destination, navController performs it, and refreshData swaps the
 * list.
 */
package org.lanritra.isstag.components.recycleview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.RecyclerView

import org.lanritra.isstag.R
import org.lanritra.isstag.data.model.CourseFinishModel

/**
 * One row per finished course: course, year and semester, exam and course credit results. A tap
 * opens the course detail through navFunc(department, courseAbbreviation).
 */
class CoursesFinishedAdapter(
    private var data: List<CourseFinishModel>,
    val navFunc: (String, String) -> NavDirections,
    val navController: NavController
) : RecyclerView.Adapter<CoursesFinishedAdapter.CourseFinishedViewHolder>() {

    /**
     * Looks up the four text views once per holder, not on each bind.
     */
    class CourseFinishedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCfriCourse: TextView = view.findViewById(R.id.tvCfriCourse)
        val tvCfriTerm: TextView = view.findViewById(R.id.tvCfriTerm)
        val tvCfriExam: TextView = view.findViewById(R.id.tvCfriExam)
        val tvCfriCredit: TextView = view.findViewById(R.id.tvCfriCredit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseFinishedViewHolder =
        CourseFinishedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.course_finished_row_item, parent, false))

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: CourseFinishedViewHolder, position: Int) {
        val model = data[position]
        val context = holder.itemView.context
        // Joins department and abbreviation with a slash.
        holder.tvCfriCourse.text = "${model.department}/${model.courseAbbreviation}"
        holder.tvCfriTerm.text = "${model.year} ${model.semester}"
        // Dates use the pattern "d. M. yyyy", so 5 March 2021 reads "5. 3. 2021"; a missing date,
        // like a missing credit result, becomes an empty string.
        holder.tvCfriExam.text = context.getString(
            R.string.course_finished_exam, model.exEvaluation, model.exDate?.toString("d. M. yyyy") ?: ""
        )
        holder.tvCfriCredit.text = context.getString(
            R.string.course_finished_credit, model.ccEvaluation ?: "", model.ccDate?.toString("d. M. yyyy") ?: ""
        )
        // The listener is set anew on every bind, so a recycled row opens the course of the model
        // now bound, not the earlier one.
        holder.itemView.setOnClickListener {
            navController.navigate(navFunc(model.department, model.courseAbbreviation))
        }
    }

    fun refreshData(data: List<CourseFinishModel>) {
        this.data = data
        // All rows are rebound after the list is replaced.
        notifyDataSetChanged()
    }
}
