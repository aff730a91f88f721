/*
 * Draws the setup screen for one step of StartActivity's route map, or leaves for MainActivity
 * when no step remains. The header shows the step's icon and its number out of the route count.
 * The body of each step sends the user's action to StartViewModel, whose SetupState supplies the
 * school list, the school name and the login error.
 */
package org.lanritra.isstag.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lanritra.isstag.R
import org.lanritra.isstag.components.recycleview.adapter.SchoolAdapter
import theme.AppTheme
import viewmodel.SetupState
import viewmodel.StartViewModel

/** Shows the current step of [StartActivity.routes]; when none is left, opens MainActivity. */
@Composable
fun StartNavigation(
    darkTheme: Boolean,
    startDestination: String?,
    setupState: SetupState,
    viewModel: StartViewModel,
    activity: StartActivity
) {
    // A null destination means setup is finished: nothing is drawn, and the effect starts
    // MainActivity and finishes StartActivity.
    if (startDestination == null) {
        // Keyed on Unit, the effect runs once while this branch stays composed, not again on each
        // recomposition.
        LaunchedEffect(Unit) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
        return
    }
    // getValue throws for a destination that is not a route key; each value pairs the step number
    // with its icon.
    val (step, icon) = activity.routes.getValue(startDestination)
    AppTheme(darkTheme) {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.safeDrawingPadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(icon, contentDescription = null)
                    // With step 2 and four routes, start_step is formatted with 2 and 4.
                    Text(
                        stringResource(R.string.start_step, step, activity.routes.size),
                        Modifier.padding(start = 8.dp),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // A destination without a branch here shows only the header.
                when (startDestination) {
                    "privacy/policy" -> {
                        Text(stringResource(R.string.start_privacy_policy))
                        Button(onClick = viewModel::acceptPrivacy) { Text(stringResource(R.string.start_privacy_accept)) }
                    }
                    "school/select" -> {
                        Text(stringResource(R.string.start_school_select))
                        setupState.loginFailMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        // The factory makes the RecyclerView once; update runs on recomposition
                        // and sets a new SchoolAdapter over the current schools, so a changed list
                        // is shown.
                        AndroidView(
                            factory = { RecyclerView(it).apply { layoutManager = LinearLayoutManager(it) } },
                            update = { it.adapter = SchoolAdapter(setupState.schools, activity, activity) },
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                    "login" -> {
                        // Before a school is chosen the name is blank rather than the text null.
                        Text(stringResource(R.string.start_login_school, setupState.schoolName.orEmpty()))
                        setupState.loginFailMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        Button(onClick = { viewModel.login(activity) }) { Text(stringResource(R.string.start_login)) }
                    }
                    "notifications/setup" -> {
                        // The launcher must be registered during composition, before it is
                        // launched; its callback passes whether the permission was granted to
                        // answerNotifications.
                        val permission = rememberLauncherForActivityResult(
                            ActivityResultContracts.RequestPermission(),
                            viewModel::answerNotifications
                        )
                        Text(stringResource(R.string.start_notifications))
                        // Below Android 13 notifications need no runtime permission, so the step
                        // is answered as granted without asking.
                        Button(onClick = {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            else viewModel.answerNotifications(true)
                        }) { Text(stringResource(R.string.start_notifications_continue)) }
                    }
                }
            }
        }
    }
}
