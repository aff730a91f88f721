package org.lanritra.isstag

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.testing.StubServer
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the stand-in server, then StartActivity as a new user sees it, with Robolectric
 * as the host. Prints the text on screen and writes target/start-screen.png. Run by name only:
 * `mvn -B -ntp -q test -Dtest=StartApp`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        println("Stand-in server: ${StubServer.start()}")
        // setup drives create, start, resume and visible, so the compose content exists before
        // waitForIdle.
        val screen = Robolectric.buildActivity(StartActivity::class.java).setup().get().window.decorView
        compose.waitForIdle()
        val root = compose.onAllNodes(isRoot()).onFirst()
        println("On screen:")
        // Walks the semantics tree one level at a time, breadth first; ifEmpty(null) ends the
        // sequence after the deepest level.
        root.fetchSemanticsNode().let { node ->
            generateSequence(listOf(node)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text) }
                .forEach { println("  " + it.joinToString(" ")) }
        }
        // The path is relative to the working directory, and the target directory must already
        // exist or the write throws.
        val file = File("target/start-screen.png")
        // Sized from the laid-out decor view. NATIVE graphics mode makes the draw produce real
        // pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
