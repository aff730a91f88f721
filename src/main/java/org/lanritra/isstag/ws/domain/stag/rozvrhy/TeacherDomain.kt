/*
 * Immutable record with generated equality; jmeno, prijmeni and the Long ucitIdno are required,
 * and every other field may be null.
 */
package org.lanritra.isstag.ws.domain.stag.rozvrhy

data class TeacherDomain(
    val ucitIdno: Long,
    val jmeno: String,
    val prijmeni: String,
    val titulPred: String?,
    val titulZa: String?,
    val katedra: String?,
    val email: String?,
    val telefon: String?,
    val telefon2: String?,
    val url: String?
)
