package user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The decoded `stagUserInfo` of a login redirect: one item per role of the user. */
@Serializable
data class JwtUserInfo(@SerialName("stagUserInfo") val items: ArrayList<Item>) {
    /**
     * Only katedra and ucitIdno may be missing; any other field that is absent makes decoding
     * throw.
     */
    @Serializable
    data class Item(
        val userName: String,
        val role: String,
        val roleNazev: String,
        val fakulta: String,
        val katedra: String? = null,
        val ucitIdno: Long? = null,
        val aktivni: String
    )
}
