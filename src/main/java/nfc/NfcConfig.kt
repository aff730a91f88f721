package nfc

import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import user.CardNetwork

object NfcConfig {
    /** The tag intents whose extras are read. */
    val supportedActions = setOf(
        NfcAdapter.ACTION_NDEF_DISCOVERED,
        NfcAdapter.ACTION_TECH_DISCOVERED,
        NfcAdapter.ACTION_TAG_DISCOVERED,
    )

    /**
     * Group 1 is a record's text: after the status byte and language code of an NDEF text record,
     * or the hex ID line of an unknown tag's description.
     */
    val tagContentRegex = Regex("^(?:ID \\(hex\\): |[\\u0000-\\u003f][a-zA-Z]{2}(?:-[a-zA-Z]{2})?)(.+)")

    /** Schools whose users get no NFC scanning. */
    val excludedNetworks: Set<CardNetwork> = emptySet()
}

/** One scanned NDEF message and the text parsed from each of its records. */
data class NfcScannedUiData(val message: NdefMessage, val contents: List<String>)
