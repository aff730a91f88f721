/*
 * Holds immutable data for one clickable navigation-drawer entry: an optional vector icon or
 * painter, label, target path, badge count (default 0) and selection flag.
 */
package org.lanritra.isstag.ui.data.main

import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import drawer.NavigationDrawerItem

data class NavigationDrawerClickableItem(
    val icon: ImageVector? = null,
    override val painter: Painter? = null,
    val label: String,
    val path: String,
    val badgeCount: Int = 0,
    val selected: Boolean = false,
) : NavigationDrawerItem
