/*
 * Wraps a department string and a course string as NavDirections for a navigation action. Callers
 * go through the companion factory, which returns the private data class as NavDirections, and the
 * class reads both values back into a Bundle when asked for arguments.
 */
package org.lanritra.isstag.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import org.lanritra.isstag.R

/**
 * The private constructor keeps this class from being instantiated, so only the companion factory
 * is used.
 */
class EventsTeacherFragmentDirections private constructor() {
  private data class ActionTimetableTeacherFragmentToCourseDetailFragment(
    val department: String,
    val course: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_timetableTeacherFragment_to_courseDetailFragment

    override val arguments: Bundle
      get() {
        // Each read of arguments builds a new Bundle, stored under the keys "department" and
        // "course".
        val result = Bundle()
        result.putString("department", this.department)
        result.putString("course", this.course)
        return result
      }
  }

  companion object {
    /**
     * Returns the interface type, so callers see only actionId and arguments.
     */
    public fun actionTimetableTeacherFragmentToCourseDetailFragment(department: String,
        course: String): NavDirections = ActionTimetableTeacherFragmentToCourseDetailFragment(department, course)
  }
}
