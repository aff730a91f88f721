/*
 * Holds one allergen of a canteen meal, with its number, name and description.
 */
package org.lanritra.isstag.ws.domain.external

data class UwbCanteenMealAllergenDomain(
    val number: Int,
    val name: String,
    val description: String
)
