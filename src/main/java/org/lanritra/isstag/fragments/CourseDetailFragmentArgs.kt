/*
 * Holds the course detail screen's two navigation arguments as strings. toBundle writes them under
 * the keys "department" and "course". fromBundle reads them back and throws
 * IllegalArgumentException if either key is missing or holds null.
 */
package org.lanritra.isstag.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class CourseDetailFragmentArgs(
  val department: String,
  val course: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("department", this.department)
    result.putString("course", this.course)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CourseDetailFragmentArgs {
      // The class loader is set on the bundle before any value is read.
      bundle.classLoader = CourseDetailFragmentArgs::class.java.classLoader
      val __department : String?
      if (bundle.containsKey("department")) {
        __department = bundle.getString("department")
        if (__department == null) {
          throw IllegalArgumentException("Argument \"department\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"department\" is missing and does not have an android:defaultValue")
      }
      val __course : String?
      if (bundle.containsKey("course")) {
        __course = bundle.getString("course")
        if (__course == null) {
          throw IllegalArgumentException("Argument \"course\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"course\" is missing and does not have an android:defaultValue")
      }
      return CourseDetailFragmentArgs(__department, __course)
    }
  }
}
