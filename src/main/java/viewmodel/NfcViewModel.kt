/*
 * Holds NFC state as three read-only StateFlows. Each is backed by a private MutableStateFlow that
 * only its setter changes, and a collector gets the latest value as soon as it starts.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import nfc.NfcScannedUiData

/** NFC state of MainActivity: whether NFC is on, whether it listens for tags, the last scan. */
class NfcViewModel : ViewModel() {
    private val _isNfcEnabled = MutableStateFlow(false)
    val isNfcEnabled: StateFlow<Boolean> = _isNfcEnabled

    private val _isForegroundDispatchEnabled = MutableStateFlow(false)
    val isForegroundDispatchEnabled: StateFlow<Boolean> = _isForegroundDispatchEnabled

    /**
     * This starts empty. The setter replaces the whole list rather than appending to it, so
     * callers pass every scan they want kept.
     */
    private val _nfcScannedWithData = MutableStateFlow<List<NfcScannedUiData>>(emptyList())
    val nfcScannedWithData: StateFlow<List<NfcScannedUiData>> = _nfcScannedWithData

    fun setIsNfcEnabled(enabled: Boolean) { _isNfcEnabled.value = enabled }

    fun setIsForegroundDispatchEnabled(enabled: Boolean) { _isForegroundDispatchEnabled.value = enabled }

    fun setNfcScannedWithData(data: List<NfcScannedUiData>) { _nfcScannedWithData.value = data }
}
