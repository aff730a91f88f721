package org.lanritra.isstag.ws.domain.stag.rozvrhy

/**
 * Data class, so equality and hashCode cover every field, not only roakIdno. Teacher and all time
 * and date fields are nullable, so readers must handle events with no teacher or dates. The
 * existing comments say datum applies to single-day events and datumDo to multi-day events;
 * nothing here enforces that.
 */
data class TimetableEventDomain (
        /*** Identifikační číslo rozvrhové akce.  */
        val roakIdno: Long,
        /*** Název rozvrhové akce.  */
        val nazev: String,
        /*** Kratký název katedry pod kterou patří rozvrhová akce.  */
        val katedra: String,
        /*** Kód předmětu, do kterého spadají akce.  */
        val predmet: String,
        /*** Vyučující, pod kterým akce běží.  */
        val ucitel: TeacherDomain?,
        /*** Kratký název budovy, ve které probíhá rozvrhová akce.  */
        val budova: String,
        /*** Místnost, ve které probíhá rozvrhová akce.  */
        val mistnost: String,
        /*** Zkratka typu rozvrhové akce.  */
        val typAkce: String,
        /*** Začátek konání rozvrhové akce.  */
        val hodinaSkutOd: TimeDateValueDomain?,
        /*** Konec konání rozvrhové akce.  */
        val hodinaSkutDo: TimeDateValueDomain?,
        /*** Datum konání rozvrhové akce (jen v případě, že akce trvá jeden den).  */
        val datum: TimeDateValueDomain?,
        /*** Datum zahájení konání konkrétní rozvrhové akce.  */
        val datumOd: TimeDateValueDomain?,
        /*** Datum ukončení konání, pokud se jedná o rozvrhovou akci probíhající více dní.  */
        val datumDo: TimeDateValueDomain?
)
