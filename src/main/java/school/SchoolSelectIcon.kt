package school

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.School
import androidx.compose.ui.graphics.vector.ImageVector

/** The school/select step's icon. */
fun schoolSelectIcon(): ImageVector = Icons.Filled.School
