/*
 * Holds one meal price as a whole-number amount with a type label.
 */
package org.lanritra.isstag.ws.domain.external

data class UwbCanteenMealPriceDomain(
    val type: String,
    val price: Int
)
