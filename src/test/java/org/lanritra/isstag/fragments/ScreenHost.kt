package org.lanritra.isstag.fragments

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import java.time.Duration
import org.lanritra.isstag.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Hosts the program's nav graph in a NavHostFragment, as MainActivity's drawer screen does. */
class ScreenHostActivity : AppCompatActivity() {
    val navController: NavController
        get() = (supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_IssStag)
        super.onCreate(savedInstanceState)
        val host = NavHostFragment.create(R.xml.nav_graph)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, host)
            .setPrimaryNavigationFragment(host).commitNow()
    }
}

/**
 * Starts the host on the dashboard (the start screen), lets it load, then navigates to
 * [destination] as the drawer does.
 */
fun openScreen(destination: Int, args: Bundle? = null): ScreenHostActivity =
    Robolectric.buildActivity(ScreenHostActivity::class.java).setup().get().also {
        if (destination != R.id.dashboardFragment) {
            settle(1000)
            it.navController.navigate(destination, args)
        }
        settle(100)
    }

/** Runs the main looper (and lets the IO threads work) until [condition] holds. */
fun waitFor(condition: () -> Boolean) {
    repeat(750) {
        if (condition()) return
        settle(20)
    }
    throw AssertionError("condition not reached")
}

fun settle(millis: Long) {
    repeat((millis / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** Whether this view or one of its shown children shows [text]. */
fun View.shows(text: String) = shownTexts().any { text in it }

/** The texts shown in this view and its children. */
fun View.shownTexts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}
