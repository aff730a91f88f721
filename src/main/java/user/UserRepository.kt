package user

import storage.TokenStore

/** The school (card network) the user signed in at; [code] is its short name. */
data class CardNetwork(val code: String)

/**
 * userId and username both hold the first stored info's user name.
 */
data class CurrentUser(
    val userId: String,
    val username: String,
    val cardNetwork: CardNetwork,
    val studentRoles: List<String>,
    val teacherRoles: List<String>,
    val otherRoles: List<String>,
)

/** Reads the signed-in user from the program's user database (token + user infos). */
class UserRepository(private val tokenStore: TokenStore) {

    /** The signed-in user, or null when no token or no user info is stored. */
    suspend fun getCurrentUser(): CurrentUser? {
        val token = tokenStore.token() ?: return null
        val infos = tokenStore.userInfos()
        // Stored order decides who the user is: if an ST info comes before a VY info, the student
        // name becomes userId.
        val first = infos.firstOrNull() ?: return null
        // ST = student, VY = teacher; each list holds the user names under that role
        return CurrentUser(
            userId = first.userName,
            username = first.userName,
            cardNetwork = CardNetwork(token.schoolName),
            studentRoles = infos.filter { it.role == "ST" }.map { it.userName },
            teacherRoles = infos.filter { it.role == "VY" }.map { it.userName },
            otherRoles = infos.filter { it.role != "ST" && it.role != "VY" }.map { it.userName },
        )
    }
}
