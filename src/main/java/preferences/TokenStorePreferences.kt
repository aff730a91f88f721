package preferences

import org.lanritra.isstag.data.model.StagUserInfoModel
import storage.TokenStore

/** The signed-in user's ticket. */
suspend fun TokenStore.getToken(): String? = token()?.token

/** The school's WS url; empty when nobody is signed in. */
suspend fun TokenStore.getBaseUrl(): String = token()?.schoolWsUrl ?: ""

/** The signed-in user's roles; null when none are stored. */
suspend fun TokenStore.getRole(): Role? = userInfos().takeIf { it.isNotEmpty() }?.let { Role(it) }

/**
 * getRole only builds this from a non-empty list; toRoles keeps the order in which each role code
 * is first seen.
 */
class Role(private val userInfos: List<StagUserInfoModel>) {
    /** The role codes (ST, VY, ...), each once. */
    fun toRoles(): List<String> = userInfos.map { it.role }.distinct()
}
