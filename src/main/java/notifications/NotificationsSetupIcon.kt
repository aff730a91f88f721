package notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.ui.graphics.vector.ImageVector

/** The notifications/setup step's icon. */
fun notificationsSetupIcon(): ImageVector = Icons.Filled.Notifications
