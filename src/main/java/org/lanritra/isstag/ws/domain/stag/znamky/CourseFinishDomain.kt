/*
 * Immutable record of twenty-three string fields, whose generated equals, hashCode and copy cover
 * every one.
 */
package org.lanritra.isstag.ws.domain.stag.znamky

/**
 * Only zk_body and the six zppzk_ fields accept null; every other field must be given a string.
 */
data class CourseFinishDomain(
    val katedra: String,
    val zkratka: String,
    val rok: String,
    val semestr: String,
    val os_cislo: String,
    val jmeno: String,
    val prijmeni: String,
    val titul: String,
    val nesplnene_prerekvizity: String,
    val zk_typ_hodnoceni: String,
    val zk_datum: String,
    val zk_hodnoceni: String,
    val zk_body: String?,
    val zk_pokus: String,
    val zk_ucit_idno: String,
    val zk_jazyk: String,
    val zk_ucit_jmeno: String,
    val zppzk_datum: String?,
    val zppzk_hodnoceni: String?,
    val zppzk_pokus: String?,
    val zppzk_ucit_idno: String?,
    val zppzk_ucit_jmeno: String?,
    val zppzk_uznan: String?
)
