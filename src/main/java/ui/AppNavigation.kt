/*
 * Hosts the fragment nav graph inside a Compose navigation drawer. A drawer click does not
 * navigate by itself; it stores the destination's resource entry name in MainViewModel. Navigation
 * runs in an effect when the navigateToScreen parameter changes, and that effect then clears the
 * request. The NavController exists only after AndroidFragment has created the NavHostFragment, so
 * both effects key on it. One effect mirrors the back stack's current destination into currentId,
 * which marks the selected drawer item and the title.
 */
package ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.fragment.compose.AndroidFragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import kotlinx.coroutines.launch
import mainscreen.MainViewModel
import org.lanritra.isstag.R
import org.lanritra.isstag.ui.data.main.NavigationDrawerClickableItem
import theme.AppTheme

// The drawer's screens: nav graph destination, label, icon; the dashboard first
private val screens = listOf(
    Triple(R.id.dashboardFragment, R.string.title_dashboard, Icons.Filled.Home),
    Triple(R.id.timetableStudentFragment, R.string.title_timetable_student, Icons.Filled.DateRange),
    Triple(R.id.timetableTeacherFragment, R.string.title_timetable_teacher, Icons.Filled.Person),
    Triple(R.id.examDatesStudentFragment, R.string.title_exam_dates, Icons.Filled.Edit),
    Triple(R.id.courseFinishedFragment, R.string.title_courses_finished, Icons.Filled.CheckCircle),
    Triple(R.id.canteenFragment, R.string.title_canteen, Icons.Filled.ShoppingCart),
    Triple(R.id.aboutFragment, R.string.title_about, Icons.Filled.Info),
    Triple(R.id.logoutFragment, R.string.title_logout, Icons.AutoMirrored.Filled.ExitToApp),
)

/**
 * The program's screens (a NavHostFragment on the nav graph) under a navigation drawer of its top
 * screens. A screen chosen in the drawer ([navigateToScreen], a destination's id name) is shown;
 * the paths in [hideScreen] get no entry.
 */
@Composable
fun AppNavigation(
    padding: PaddingValues,
    isDarkTheme: Boolean,
    navigateToScreen: String?,
    hideScreen: Set<String>,
    viewModel: MainViewModel,
    startLocationUpdates: () -> Boolean,
) {
    // Resources turn destination ids into entry names. These names are the strings compared
    // against hideScreen and navigateToScreen.
    val resources = LocalContext.current.resources
    // This stays null until the fragment callback below sets it, so the effects keyed on it do
    // nothing until then.
    var navController by remember { mutableStateOf<NavController?>(null) }
    // It starts on the dashboard so that item is selected before the first back stack entry
    // arrives.
    var currentId by remember { mutableStateOf(R.id.dashboardFragment) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // The list is rebuilt on every recomposition. A path is the id's entry name: for example,
    // R.id.aboutFragment gives "aboutFragment", so a hideScreen holding that string drops the
    // About entry.
    val items = screens.map { (id, label, icon) ->
        NavigationDrawerClickableItem(
            icon = icon,
            label = stringResource(label),
            path = resources.getResourceEntryName(id),
            selected = id == currentId,
        )
    }.filter { it.path !in hideScreen }

    // This restarts when the controller changes. The collect suspends while the effect lives and
    // updates currentId on each destination change, Back included.
    LaunchedEffect(navController) {
        navController?.currentBackStackEntryFlow?.collect { currentId = it.destination.id }
    }
    LaunchedEffect(navController, navigateToScreen) {
        val controller = navController ?: return@LaunchedEffect
        // A null or unknown name finds no screen, so the effect returns without navigating and
        // without clearing the request.
        val id = screens.firstOrNull { resources.getResourceEntryName(it.first) == navigateToScreen }?.first
            ?: return@LaunchedEffect
        // Back from a chosen screen returns to the dashboard
        controller.navigate(id, null, navOptions {
            // popUpTo keeps the dashboard itself and pops everything above it, so the back stack
            // holds at most the dashboard and the chosen screen.
            popUpTo(R.id.dashboardFragment) {}
            // Choosing the screen that is already on top does not push a second copy of it.
            launchSingleTop = true
        })
        // Clearing the request lets the same screen be chosen again later. An unchanged key would
        // not restart this effect.
        viewModel.navigateToScreen(null)
    }

    AppTheme(darkTheme = isDarkTheme) {
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                ModalDrawerSheet {
                    // A click only records the path in the view model and closes the drawer.
                    items.forEach { item ->
                        NavigationDrawerItem(
                            label = { Text(item.label) },
                            icon = { item.icon?.let { Icon(it, contentDescription = null) } },
                            selected = item.selected,
                            onClick = {
                                viewModel.navigateToScreen(item.path)
                                scope.launch { drawerState.close() }
                            },
                        )
                    }
                }
            },
        ) {
            Column(Modifier.padding(padding)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Opening the drawer is a suspending animation, so it runs in the remembered
                    // scope.
                    IconButton(onClick = { scope.launch { drawerState.open() } }) {
                        Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.main_drawer_open))
                    }
                    // The title is the selected item's label. It is empty when the current
                    // destination is hidden or has no drawer entry.
                    Text(items.firstOrNull { it.selected }?.label ?: "")
                }
                // The arguments are remembered so recompositions do not rebuild them. They carry
                // the nav graph that the NavHostFragment inflates.
                AndroidFragment<NavHostFragment>(
                    Modifier.fillMaxSize(),
                    arguments = remember { NavHostFragment.create(R.xml.nav_graph).requireArguments() },
                ) {
                    // The primary navigation fragment gets Back, as app:defaultNavHost="true" makes it
                    it.parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(it).commit()
                    // Setting this state restarts both effects with the live controller.
                    navController = it.navController
                }
            }
        }
    }
}
