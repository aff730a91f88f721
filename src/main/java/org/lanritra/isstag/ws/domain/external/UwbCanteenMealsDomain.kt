/*
 * Groups a canteen menu into two lists, main courses and soups.
 */
package org.lanritra.isstag.ws.domain.external

data class UwbCanteenMealsDomain(
    val mainCourses: List<UwbCanteenMealDomain>,
    val soups: List<UwbCanteenMealDomain>
)
