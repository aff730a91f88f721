/*
 * Holds two observable values for location handling. Each is a private MutableStateFlow, exposed
 * read-only and changed only through its setter.
 */
package viewmodel

import android.location.Location
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Location state of MainActivity: whether updates are requested, and the last location. */
class LocationViewModel : ViewModel() {
    private val _isLocationUpdatesInProgress = MutableStateFlow(false)
    val isLocationUpdatesInProgress: StateFlow<Boolean> = _isLocationUpdatesInProgress

    /**
     * This is null until the first location is set. The setter does not accept null, so the value
     * never returns to null.
     */
    private val _lastLocation = MutableStateFlow<Location?>(null)
    val lastLocation: StateFlow<Location?> = _lastLocation

    fun setIsLocationUpdatesInProgress(inProgress: Boolean) { _isLocationUpdatesInProgress.value = inProgress }

    fun setLastLocation(location: Location) { _lastLocation.value = location }
}
