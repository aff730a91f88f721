package org.lanritra.isstag.ws.domain.stag.terminy

/**
 * Compilation of all exam dates
 *
 * @param[termin] List of exam dates
 */
data class ExamDatesDomain(
    val termin: List<ExamDateDomain>,
)
