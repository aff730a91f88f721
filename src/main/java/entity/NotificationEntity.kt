package entity

import com.google.gson.annotations.SerializedName

/** A notification of the notifications service; the date is in epoch seconds. */
data class NotificationEntity(
    val id: Long,
    val category: String,
    val messageType: String,
    val messageUri: String?,
    @SerializedName("title") val notificationTitleOrig: String,
    @SerializedName("text") val notificationTextOrig: String,
    @SerializedName("date") val notificationDate: Long
)
