package drawer

import androidx.compose.ui.graphics.painter.Painter

/** An entry of the main navigation drawer; [painter] is its image when it has no icon. */
interface NavigationDrawerItem {
    /**
     * May be null; an entry that has an icon needs no painter.
     */
    val painter: Painter?
}
