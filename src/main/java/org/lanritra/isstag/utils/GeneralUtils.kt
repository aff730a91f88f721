package org.lanritra.isstag.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import org.lanritra.isstag.R
import org.lanritra.isstag.activity.StartActivity
import org.lanritra.isstag.data.model.StagTokenModel

//In minutes
val MIN_UPDATE_INTERVAL_MINUTES: Int = 180

/**
 * Prepares the cookie
 */
fun getCookieValue(token: String) = "WSCOOKIE=${token}" // vraci, co chci nastavit hlavicke - nema pouzit dal ve funkcich

/**
 * Checks whether the network is available at all
 */
fun isNetworkAvailable(context: Context): Boolean {
    // The !! throws if the system returns no ConnectivityManager for this context.
    val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)!! //vyhodnoti sit, jestli je bud wifi,nebo data a pokud ma privilegia, tak jestli je napojeno na nejaky fyzicky takzvany "backbone" (treba v metru zadne nemaji)
    val activeNetwork = connectivityManager.activeNetworkInfo
    // Only a network that exists and is connected counts; a network that is still connecting
    // returns false.
    return activeNetwork != null && activeNetwork.isConnected
}

/**
 * Checks if a given stagToken has expired
 * and if the network is available at all
 */
fun isTokenRenewable(context: Context, stagToken: StagTokenModel): Boolean = isNetworkAvailable(context) && stagToken.isTokenExpired()

/**
 * Checks if the WS is available
 * @return True if the network is available and token is valid, False otherwise
 */
fun checkWsAvailability(context: Context, stagToken: StagTokenModel, view: View): Boolean {
    // Offline is checked before token expiry, so with no connection the user only gets a Snackbar
    // and is never sent to StartActivity.
    if (isNetworkAvailable(context)) {
        if (stagToken.isTokenExpired()) {
            val reloginIntent: Intent = Intent(context, StartActivity::class.java) //TODO: test, should go to StartActivity with a message and a confirmation that will logout the user and consequently take them to login page (maybe move that over to UserViewModel and store a boolean in sharedPrefs?)
            // NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP drops
            // screens above an existing StartActivity.
            reloginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextCompat.startActivity(context, reloginIntent, null)
            // Returns false after starting the relogin screen, so callers must not query the WS in
            // this case.
            return false
        }
        return true
    } else {
        Snackbar.make(
            view,
            R.string.error_no_internet_connection,
            Snackbar.LENGTH_SHORT
        ).show()
        return false
    }
}
