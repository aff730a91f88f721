/*
 * Supplies the four navigation actions that leave the dashboard and take no arguments. Each
 * factory returns an ActionOnlyNavDirections holding only the action id, and the private
 * constructor leaves the companion as the only way to get them.
 */
package org.lanritra.isstag.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.lanritra.isstag.R

public class DashboardFragmentDirections private constructor() {
  public companion object {
    /**
     * None of these actions carries a Bundle argument, so the destinations get only the action id.
     */
    public fun actionDashboardFragmentToTimetableFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboardFragment_to_timetableFragment)

    public fun actionDashboardFragmentToEventsTeacherFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboardFragment_to_eventsTeacherFragment)

    public fun actionDashboardFragmentToCourseFinishedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboardFragment_to_courseFinishedFragment)

    public fun actionDashboardFragmentToExamDatesStudentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboardFragment_to_examDatesStudentFragment)
  }
}
