package org.lanritra.isstag.viewmodel

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lanritra.isstag.R
import org.lanritra.isstag.data.model.CanteenMealModel
import org.lanritra.isstag.repository.CanteenRepository
import org.lanritra.isstag.utils.isNetworkAvailable
import timber.log.Timber

/**
 * ViewModel used in adapters and fragments to get CanteenMealModels from database, requesting a refresh of the database from CanteenRepository (with checks for Internet availability)
 */
class CanteenViewModel(application: Application, private val repository: CanteenRepository) : AndroidViewModel(application) {
    private val viewModelJob = Job()
    /**
     * Coroutines run on the main thread and are tied to viewModelJob, so cancelling that job stops
     * every pending refresh.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    /**
     * Established Room <-> Repository <-> ViewModel link
     */
    val meals: LiveData<List<CanteenMealModel>> = repository.meals

    /**
     * Takes a greasy existential leap of faith and refreshes all meals from WS, if internet is available
     */
    fun refreshMeals(view: View) {
        val context = view.context
        // With no connection nothing is launched, and meals keeps showing what Room already holds.
        if (!isNetworkAvailable(context)) {
            Timber.v("Internet connection is not available")
            Snackbar.make(view, view.context.getString(R.string.error_no_internet_connection), Snackbar.LENGTH_SHORT).show()
            return
        }
        else uiScope.launch { Timber.i("Refreshing canteen meals"); repository.refreshMeals() }  //TODO: overit, zda se fragmnent opravdu refreshlne
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any refresh still running once the ViewModel is destroyed, so it does not
        // outlive the screen.
        viewModelJob.cancel()
    }
}
