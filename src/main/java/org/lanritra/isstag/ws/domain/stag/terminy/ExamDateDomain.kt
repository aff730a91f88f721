package org.lanritra.isstag.ws.domain.stag.terminy

import org.lanritra.isstag.ws.domain.stag.rozvrhy.TeacherDomain
import org.lanritra.isstag.ws.domain.stag.rozvrhy.TimeDateValueDomain

/**
 * Represents one exam date
 *
 * @param[termIdno] ID number of the exam date
 * @param[ucitIdno] Teacher's ID number
 * @param[ucitel] Teacher the exam is held by
 * @param[predmet] Subject unique abbreviation
 * @param[katedra] Department code
 * @param[datum] Exam time and date
 * @param[limit] Capacity limit
 * @param[casOd] Time when exam starts
 * @param[casDo] Time when exam ends
 * @param[budova] Building code
 * @param[mistnost] Room where exam is held
 * @param[poznamka] Note for students
 * @param[deadlineDatumOdhlaseni] Last day of unregistering
 * @param[deadlineDatumPrihlaseni] Last day of registering
 * @param[zacatekPrihlasovani] Logon start
 * @param[zapsan] True when I'm registered
 * @param[lzeZapsatOdepsat] True when I can register/unregister from the exam
 * @param[kodDuvoduProcNelzeZapsatOdepsat] Reason code why I can't register/unregister
 * @param[textDuvoduProcNelzeZapsatOdepsat] Reason why I can't register/unregister
 */
data class ExamDateDomain(
    val termIdno: Long,
    val ucitIdno: Long,
    val ucitel: TeacherDomain?,
    val predmet: String,
    val katedra: String,
    val datum: TimeDateValueDomain,
    val obsazeni: String,
    val limit: String?,
    val casOd: String,
    val casDo: String,
    val budova: String,
    val mistnost: String,
    val poznamka: String,
    val deadlineDatumOdhlaseni: TimeDateValueDomain,
    val deadlineDatumPrihlaseni: TimeDateValueDomain,
    val zacatekPrihlasovani: TimeDateValueDomain?,
    val osCislo: String,
    val zapsan: Boolean,
    val lzeZapsatOdepsat: Boolean,
    val kodDuvoduProcNelzeZapsatOdepsat: String,
    val textDuvoduProcNelzeZapsatOdepsat: String?,
)
