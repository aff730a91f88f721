package auth

import user.JwtUserInfo

/** A signed-in session: the school's login page and the user's roles. */
class AuthInfo(val loginEndpoint: String?, val jwtUserInfo: JwtUserInfo, val anonymous: Boolean) {
    /**
     * Read through from jwtUserInfo on each access; nothing is cached here.
     */
    val items get() = jwtUserInfo.items
}
