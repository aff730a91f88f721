/*
 * Holds one canteen meal with its allergens, prices and number.
 */
package org.lanritra.isstag.ws.domain.external

data class UwbCanteenMealDomain(
    val name: String,
    val allergens: List<UwbCanteenMealAllergenDomain>,
    val prices: List<UwbCanteenMealPriceDomain>,
    val number: Int,
)
