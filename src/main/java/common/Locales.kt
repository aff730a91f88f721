package common

import java.security.MessageDigest
import java.util.Locale

/** The JVM's locale as the app process started, before an activity replaces the default. */
val baseJavaLocale: Locale = Locale.getDefault()

/** The locale the activities put their resources in. */
fun getLocaleEnabled(): Locale = baseJavaLocale

/** SHA-256 of the user id in hex, so analytics never sees the raw id. */
fun hashUserId(userId: String): String =
    MessageDigest.getInstance("SHA-256").digest(userId.toByteArray()).joinToString("") { "%02x".format(it) }
