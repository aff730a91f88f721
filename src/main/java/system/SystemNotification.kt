package system

/** A notification to post; date in epoch milliseconds. */
data class SystemNotification(
    val id: Int,
    val category: String,
    val title: String,
    val text: String,
    val date: Long?
)
