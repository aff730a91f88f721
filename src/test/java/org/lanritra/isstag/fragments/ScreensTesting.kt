package org.lanritra.isstag.fragments

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.compose.ui.platform.ViewRootForTest
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.time.Duration
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The NavController of MainActivity's screen host (the NavHostFragment under its drawer). */
val MainActivity.navController: NavController
    get() = supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single().navController

/**
 * Starts MainActivity on the dashboard (its start screen), lets it load, then navigates to
 * [destination] as the drawer does.
 */
fun openScreen(destination: Int, args: Bundle? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        // Remembered so settle can lay out this activity's Compose views.
        shownActivity = it
        // The NavHostFragment exists only once Compose has laid out its host.
        waitFor { it.supportFragmentManager.fragments.any { f -> f is NavHostFragment } }
        if (destination != R.id.dashboardFragment) {
            // The dashboard finishes loading first, so it stays at the bottom of the back stack
            // under [destination].
            settle(1000)
            it.navController.navigate(destination, args)
        }
        settle(100)
    }

/** Runs the main looper (and lets the IO threads work) until [condition] holds. */
fun waitFor(condition: () -> Boolean) {
    // At most 750 rounds of about 20 ms, so roughly 15 s before failing.
    repeat(750) {
        if (condition()) return
        settle(20)
    }
    throw AssertionError("condition not reached")
}

private var shownActivity: MainActivity? = null

fun settle(millis: Long) {
    // One step per 10 ms: settle(100) runs 10 steps, and less than 10 ms runs none.
    repeat((millis / 10).toInt()) {
        // Advances the main looper's clock by 10 ms and runs the tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        shownActivity?.window?.decorView?.let(::layOutCompose)
        // Real time passes too, so work on the IO threads can finish.
        Thread.sleep(10)
    }
}

/**
 * Compose lays out its embedded views (the NavHostFragment's) in its draw pass, which Robolectric
 * does not run: do it here, as the Compose test rules do.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
private fun layOutCompose(view: View) {
    if (view is ViewRootForTest) view.measureAndLayoutForTest()
    if (view is ViewGroup) (0 until view.childCount).forEach { layOutCompose(view.getChildAt(it)) }
}

/** Whether this view or one of its shown children shows [text]. */
fun View.shows(text: String) = shownTexts().any { text in it }

/** The texts shown in this view and its children. */
fun View.shownTexts(): List<String> = when {
    // A hidden view gives no texts, even if its children would.
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

/** Pulls this layout down from its top as a finger does, then lets the refresh start. */
fun SwipeRefreshLayout.pullDown() {
    val time = SystemClock.uptimeMillis()
    // Down near the top, then down to 800 px and up there; every event shares one time.
    listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_MOVE to 800f,
        MotionEvent.ACTION_UP to 800f).forEach { (action, y) ->
        dispatchTouchEvent(MotionEvent.obtain(time, time, action, width / 2f, y, 0))
    }
    settle(500)
    // The refresh starts as the spinner's view ends its animation, which Robolectric's animation runner never tells it
    View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(children.first { it is ImageView })
    settle(500)
}
