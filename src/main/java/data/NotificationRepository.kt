/*
 * Fetches notifications from the school's base URL, one request per role, and keeps the merged
 * list in memory. refresh fills the list and reports a SyncResult. getUnseen and isSeen compare
 * the list with a set of seen ids, stored as strings in the token store's DataStore, and
 * markAsSeen adds to that set.
 */
package data

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import entity.NotificationEntity
import java.io.IOException
import kotlinx.coroutines.flow.first
import preferences.getBaseUrl
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import storage.TokenStore
import sync.ApiError
import sync.FullSuccess
import sync.GenericError
import sync.NetworkError
import sync.PartialSuccess
import sync.ServerError
import sync.SyncResult
import sync.TokenExpired

private interface NotificationService {
    @GET("ws/notifications")
    suspend fun getNotifications(
        @Header("Cookie") cookie: String,
        @Query("role") role: String,
        @Query("lang") lang: String
    ): List<NotificationEntity>
}

/** The user's notifications from the school's notifications service; seen ids are kept in the app DataStore. */
class NotificationRepository(private val tokenStore: TokenStore) {
    private val seenKey = stringSetPreferencesKey("seen_notifications")
    /**
     * Lives only in memory and changes only when at least one role's request succeeds.
     */
    private var notifications: List<NotificationEntity> = emptyList()

    /** Fetches the notifications of each role and keeps those that came. */
    suspend fun refresh(token: String, roles: List<String>, cached: Boolean, language: String): SyncResult {
        // Returns early only when an earlier refresh kept something; an empty list is fetched
        // again.
        if (cached && notifications.isNotEmpty()) return FullSuccess
        val baseUrl = tokenStore.getBaseUrl()
        // Retrofit needs a base URL ending in a slash, and the service is rebuilt on each call.
        val service = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NotificationService::class.java)

        val fetched = mutableListOf<NotificationEntity>()
        // Each role gives null on success or its error. For roles ST and VY where VY gets HTTP
        // 401, failures is [TokenExpired] and 1 < 2, so ST's notifications are kept and
        // PartialSuccess is returned.
        val failures = roles.mapNotNull { role ->
            try {
                fetched += service.getNotifications("WSCOOKIE=$token", role, language)
                null
            } catch (e: HttpException) {
                when (e.code()) {
                    401 -> TokenExpired
                    in 500..599 -> ServerError
                    else -> ApiError
                }
            } catch (e: IOException) {
                NetworkError
            } catch (e: Exception) {
                GenericError
            }
        }
        // If all roles fail, or none are given, the earlier list stays; notifications with the
        // same id collapse to one.
        if (failures.size < roles.size) notifications = fetched.distinctBy { it.id }
        // When every role fails, the first role's error is the result.
        return when {
            failures.isEmpty() -> FullSuccess
            failures.size < roles.size -> PartialSuccess
            else -> failures.first()
        }
    }

    suspend fun getUnseen(): List<NotificationEntity> = notifications.filterNot { isSeen(it) }

    suspend fun isSeen(notification: NotificationEntity): Boolean =
        tokenStore.dataStore.data.first()[seenKey].orEmpty().contains(notification.id.toString())

    suspend fun markAsSeen(notification: NotificationEntity) {
        // The ids are a set, so marking the same notification twice changes nothing.
        tokenStore.dataStore.edit { it[seenKey] = it[seenKey].orEmpty() + notification.id.toString() }
    }
}
