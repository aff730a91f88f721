/*
 * Holds one user info record, in which only katedra and ucitIdno may be null.
 */
package org.lanritra.isstag.ws.domain.stag.help

data class StagUserInfoDomain(
    val userName: String,
    val role: String,
    val roleNazev: String,
    val fakulta: String,
    val katedra: String?,
    val ucitIdno: Number?,
    val aktivni: String
)
