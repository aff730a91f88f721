/*
 * Packs a department and course into navigation directions: the companion factory returns a
 * NavDirections whose action id and argument bundle the navigation library reads.
 */
package org.lanritra.isstag.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import org.lanritra.isstag.R

class EventsStudentFragmentDirections private constructor() {
  private data class ActionTimetableStudentFragmentToCourseDetailFragment(
    public val department: String,
    public val course: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_timetableStudentFragment_to_courseDetailFragment

    /**
     * Each read builds a new Bundle, and the destination must read the same "department" and
     * "course" keys.
     */
    public override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("department", this.department)
      result.putString("course", this.course)
      return result
    }
  }

  companion object {
    public fun actionTimetableStudentFragmentToCourseDetailFragment(department: String, course: String): NavDirections =
        ActionTimetableStudentFragmentToCourseDetailFragment(department, course)
  }
}
