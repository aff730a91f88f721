package sync

/** How a refresh from the web services ended. */
sealed interface SyncResult

/** Every request succeeded. */
object FullSuccess : SyncResult

/** Some requests succeeded. */
object PartialSuccess : SyncResult

/** The ticket was refused (401). */
object TokenExpired : SyncResult

/** The server failed (5xx). */
object ServerError : SyncResult

/** Another HTTP error. */
object ApiError : SyncResult

/** No connection. */
object NetworkError : SyncResult

/** Anything else. */
object GenericError : SyncResult
