package session

import android.util.Base64
import auth.AuthInfo
import data.IssAppSettingsRepository
import java.nio.charset.StandardCharsets
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import org.joda.time.LocalDateTime
import org.lanritra.isstag.data.model.StagTokenModel
import org.lanritra.isstag.repository.StagUserRepository
import org.lanritra.isstag.ws.domain.stag.help.StagUserInfoDomain
import storage.TokenStore
import user.JwtUserInfo

/** Stores a login's ticket and user infos into the program's user database. */
class IssAppSessionStore(
    val tokenStore: TokenStore,
    private val repository: StagUserRepository,
    val settings: IssAppSettingsRepository
) {

    /** Stores each user info of the Base64 `stagUserInfo`. */
    suspend fun storeEncodedUserInfo(encoded: String) {
        // Base64.DEFAULT decodes the standard alphabet, not the URL-safe one. Bad Base64 or JSON
        // throws here, before anything is stored.
        val json = String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8)
        storeUserInfos(Json.decodeFromString<JwtUserInfo>(json).items)
    }

    /** Stores the ticket for the chosen school, valid for 90 days from [acquiredAt]. */
    suspend fun storeToken(ticket: String, acquiredAt: Instant) {
        // School name and url are read from the settings when the ticket is stored; a missing one
        // is stored as an empty string.
        val prefs = settings.dataStore.data.first()
        // Joda's LocalDateTime(long) converts the instant in the device's default time zone, so
        // acquiredAt plus 90 days is a local wall-clock time.
        repository.updateStagToken(
            StagTokenModel(
                token = ticket,
                dateExpiration = LocalDateTime(acquiredAt.toEpochMilli()).plusDays(90),
                schoolName = prefs[IssAppSettingsRepository.SCHOOL_NAME].orEmpty(),
                schoolWsUrl = prefs[IssAppSettingsRepository.SCHOOL_URL].orEmpty()
            )
        )
    }

    /** Stores the session's user infos (again after the earlier user's data was cleaned). */
    suspend fun storeAuthInfo(authInfo: AuthInfo) = storeUserInfos(authInfo.items)

    /**
     * Items are stored one at a time, so a failure partway leaves the earlier items stored.
     */
    private suspend fun storeUserInfos(items: List<JwtUserInfo.Item>) = items.forEach {
        repository.updateStagUserInfo(StagUserInfoDomain(it.userName, it.role, it.roleNazev, it.fakulta, it.katedra, it.ucitIdno, it.aktivni))
    }
}
