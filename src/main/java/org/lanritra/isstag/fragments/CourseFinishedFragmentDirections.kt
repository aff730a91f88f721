/*
 * Builds the navigation action from the finished-course screen to the course detail screen. The
 * companion factory wraps a department and a course in a private data class, whose arguments
 * getter builds a new Bundle under the keys "department" and "course" on each read.
 */
package org.lanritra.isstag.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import org.lanritra.isstag.R

public class CourseFinishedFragmentDirections private constructor() {
  private data class ActionCourseFinishedFragmentToCourseDetailFragment(
    public val department: String,
    public val course: String
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_courseFinishedFragment_to_courseDetailFragment

    /**
     * A fresh Bundle is built on every read, so changing one returned Bundle does not affect later
     * reads.
     */
    public override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("department", this.department)
      result.putString("course", this.course)
      return result
    }
  }

  public companion object {
    public fun actionCourseFinishedFragmentToCourseDetailFragment(department: String, course:
        String): NavDirections =
        ActionCourseFinishedFragmentToCourseDetailFragment(department, course)
  }
}
