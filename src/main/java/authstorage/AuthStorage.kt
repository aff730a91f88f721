package authstorage

import auth.AuthInfo
import session.IssAppSessionStore
import user.JwtUserInfo

/** The stored session, built from the user database's user infos; null when none is stored. */
suspend fun readAuthInfo(sessionStore: IssAppSessionStore): AuthInfo? {
    val infos = sessionStore.tokenStore.userInfos()
    // No stored user infos means no session, even when a token is stored.
    if (infos.isEmpty()) return null
    val items = infos.map { JwtUserInfo.Item(it.userName, it.role, it.roleNazev, it.fakulta, it.katedra, it.ucitIdno?.toLong(), it.aktivni) }
    // Anonymous only when the stored token's value is exactly "anonymous".
    return AuthInfo(sessionStore.settings.getLoginEndpoint(), JwtUserInfo(ArrayList(items)), sessionStore.tokenStore.token()?.token == "anonymous")
}
