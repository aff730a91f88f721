/*
 * Immutable record of eleven fields with generated equality and copy; only anotace, prehledLatky
 * and predpoklady may be null.
 */
package org.lanritra.isstag.ws.domain.stag.predmety

data class CourseDetailsDomain(
    val katedra: String,
    val zkratka: String,
    val rok: String,
    val nazev: String,
    val nazevDlouhy: String,
    val vyukaZS: String,
    val vyukaLS: String,
    val kreditu: Int,
    val anotace: String?,
    val prehledLatky: String?,
    val predpoklady: String?
)
