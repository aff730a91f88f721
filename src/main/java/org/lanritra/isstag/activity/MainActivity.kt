/*
 * Hosts the Compose UI and connects it to NFC tag scanning and GPS location updates. The activity
 * also configures the map library and tags analytics and Sentry with the signed-in user. In
 * onResume, foreground dispatch is enabled only for eligible users, and an adapter-state receiver
 * is registered. Scanned tags arrive in onNewIntent, which turns them into NdefMessages, extracts
 * text from each record and publishes the result to NfcViewModel. startLocationUpdates is handed
 * to the navigation so screens can start GPS. onPause stops updates and sets locationUpdatesPaused
 * so that onResume restarts them, and it also unregisters the receiver that onResume registers.
 */
package org.lanritra.isstag.activity

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.os.Parcelable
import android.preference.PreferenceManager

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.app.ActivityCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.google.firebase.analytics.FirebaseAnalytics

import common.baseJavaLocale
import common.hashUserId

import io.sentry.Sentry
import io.sentry.protocol.User

import kotlinx.coroutines.runBlocking

import logging.Logger

import mainscreen.MainViewModel

import nfc.NfcConfig
import nfc.NfcScannedUiData

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.compose.koinViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.osmdroid.config.Configuration

import setup.ActivitySetup

import theme.AppTheme

import ui.AppNavigation

import user.UserRepository

import viewmodel.LocationViewModel
import viewmodel.NfcViewModel

import wrapper.AppContextWrapper

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code of the foreground-dispatch PendingIntent built in onResume.
         */
        const val NFC_DISPATCH_REQUEST_CODE = 0
    }

    private val mainViewModel: MainViewModel by viewModel()

    private var nfcAdapter: NfcAdapter? = null

    /**
     * These are injected through Koin rather than scoped as view models, and the receiver, the
     * listener and the lifecycle methods below all write into them.
     */
    private val nfcViewModel: NfcViewModel by inject()
    private val locationViewModel: LocationViewModel by inject()

    private lateinit var locationManager: LocationManager
    /**
     * Set by onPause only when updates were running, and read by onResume to decide whether to
     * restart them.
     */
    private var locationUpdatesPaused = false // Whether the location updates are paused or not.

    private val userAgent: String by inject(named("APP_USER_AGENT"))

    /**
     * Registered in onResume and unregistered in onPause and onDestroy, so the NFC-enabled flag
     * follows the user toggling NFC while the screen is visible.
     */
    private val nfcStateReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                if (intent.action == NfcAdapter.ACTION_ADAPTER_STATE_CHANGED) {
                    // A missing extra yields -1, which does not equal STATE_ON and is therefore
                    // reported as disabled; the turning-on and turning-off states also count as
                    // disabled.
                    val state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, -1)
                    nfcViewModel.setIsNfcEnabled(state == NfcAdapter.STATE_ON)
                }
            }
        }

    /**
     * Receives GPS fixes only between a successful startLocationUpdates call and the removeUpdates
     * call in onPause.
     */
    private val locationListener = LocationListener { location ->
        Logger.debug("Location changed: $location")
        locationViewModel.setLastLocation(location)
    }

    /**
     * The locale is applied to both the configuration and the default LocaleList before the base
     * context is attached, so resources created from the new context resolve in baseJavaLocale;
     * ActivitySetup.install runs only after the wrapped context is attached.
     */
    override fun attachBaseContext(newBase: Context) {
        val locale = baseJavaLocale
        val config = newBase.resources.configuration
        config.setLocale(locale)
        val localeList = LocaleList(locale)
        LocaleList.setDefault(localeList)
        config.setLocales(localeList)
        val newContext = newBase.createConfigurationContext(config)
        super.attachBaseContext(AppContextWrapper(newContext))
        ActivitySetup.install(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Set OSMDroid config
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Map configuration is loaded and given the user agent before setContent, so map screens
        // composed afterwards use these settings.
        Configuration.getInstance().load(applicationContext, prefs)

        // Set the user agent used for the map tile requests
        Configuration.getInstance().userAgentValue = userAgent

        setContent {
            ShowContent()
        }

        // runBlocking blocks the main thread until the repository answers; a null user leaves
        // analytics and Sentry untouched.
        val currentUser = runBlocking { get<UserRepository>().getCurrentUser() }
        if (currentUser != null) {
            val analytics: FirebaseAnalytics = get()
            // Analytics receives a hashed user id, whereas Sentry below receives the raw id and
            // username.
            analytics.setUserId(hashUserId(currentUser.userId))
            val cardNetwork = currentUser.cardNetwork
            // The network code is uppercased for analytics but sent unchanged to Sentry; role
            // flags are sent as the strings "true" or "false".
            analytics.setUserProperty("university", cardNetwork.code.uppercase())
            analytics.setUserProperty("is_student", currentUser.studentRoles.isNotEmpty().toString())
            analytics.setUserProperty("is_teacher", currentUser.teacherRoles.isNotEmpty().toString())
            analytics.setUserProperty("is_other_role", currentUser.otherRoles.isNotEmpty().toString())
            analytics.setUserProperty("locale", baseJavaLocale.toString())

            // Set sentry scope (user id, networks/schools)
            val sentryUser = User()
            sentryUser.username = currentUser.username
            sentryUser.id = currentUser.userId
            sentryUser.data = mapOf("school" to cardNetwork.code)
            Sentry.setUser(sentryUser)
        }

        // getDefaultAdapter returns null on devices without NFC, so the field stays null and every
        // NFC branch in onResume, onPause and onDestroy is skipped.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (nfcAdapter != null) {
            this.nfcAdapter = nfcAdapter
            Sentry.addBreadcrumb("NFC supported")
            Logger.debug("NFC supported, isEnabled: ${nfcAdapter.isEnabled}")
        }

        // Assigned here so the lateinit field is set before onPause, onResume or
        // startLocationUpdates use it.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    override fun onDestroy() {
        super.onDestroy()
        if (nfcAdapter != null) {
            // onPause normally unregisters the receiver first, so reaching this point usually
            // throws IllegalArgumentException, which is caught and logged.
            try {
                unregisterReceiver(nfcStateReceiver)
            } catch (e: IllegalArgumentException) {
                // Receiver is not registered, so it can't be unregistered
                Logger.warn("NFC broadcast reciever is not registered, so it can't be unregistered")
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the tag intent rather than the launching
        // one.
        setIntent(intent)

        // Parse the intent and if it has NDEF extra data, use it. Otherwise describe the scanned tag in a new message
        val messages: List<NdefMessage> =
            if (intent.action in NfcConfig.supportedActions) {
                val rawMessages =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, Parcelable::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                    }
                // Present only when the tag carried NDEF data; each entry is cast to NdefMessage.
                if (rawMessages != null) {
                    rawMessages.map {
                        @Suppress("UNCHECKED_CAST")
                        (it as NdefMessage)
                    }
                } else {
                    // Unknown tag type
                    val empty = byteArrayOf()
                    val id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)
                    // The class loader is set so the Tag parcelable can be unparceled from the
                    // extras.
                    intent.setExtrasClassLoader(Tag::class.java.classLoader)
                    @Suppress("DEPRECATION")
                    val tag =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
                        } else {
                            intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as? Tag
                        }
                    if (tag != null) {
                        val sb = StringBuilder()
                        // The ID is written in four forms. For example, bytes [0x01, 0x02] give
                        // "02 01", "01 02", 513 and 258.
                        tag.id!!.apply {
                            sb.append("ID (hex): ").append(toHex()).append("\n")
                            sb.append("ID (reversed hex): ").append(toReversedHex()).append("\n")
                            sb.append("ID (dec): ").append(toDec()).append("\n")
                            sb.append("ID (reversed dec): ").append(toReversedDec()).append("\n")
                        }
                        // techList holds full class names such as android.nfc.tech.NfcA; the
                        // package prefix is cut off by length.
                        val prefix = "android.nfc.tech."
                        sb.append("Technologies: ")
                        for (tech in tag.techList) {
                            sb.append(tech!!.substring(prefix.length))
                            sb.append(", ")
                        }

                        // Drops the trailing ", " left by the loop.
                        sb.delete(sb.length - 2, sb.length)

                        // A second pass appends details for the Mifare technologies only; other
                        // technologies add nothing more.
                        for (tech in tag.techList) {
                            if (tech == MifareClassic::class.java.name) {
                                sb.append('\n')
                                // Any exception while reading the Classic properties is written
                                // into the description instead of aborting the scan.
                                try {
                                    val mifareTag = MifareClassic.get(tag)
                                    var type = "Unknown"
                                    // Type codes other than the three listed keep the "Unknown"
                                    // label.
                                    when (mifareTag.type) {
                                        MifareClassic.TYPE_CLASSIC -> type = "Classic"
                                        MifareClassic.TYPE_PLUS -> type = "Plus"
                                        MifareClassic.TYPE_PRO -> type = "Pro"
                                    }
                                    sb.append("Mifare Classic type: ")
                                    sb.append(type)
                                    sb.append('\n')

                                    sb.append("Mifare size: ")
                                    sb.append(mifareTag.size.toString() + " bytes")
                                    sb.append('\n')

                                    sb.append("Mifare sectors: ")
                                    sb.append(mifareTag.sectorCount)
                                    sb.append('\n')

                                    sb.append("Mifare blocks: ")
                                    sb.append(mifareTag.blockCount)
                                } catch (e: Exception) {
                                    sb.append("Mifare classic error: " + e.message)
                                }

                                sb.append('\n')
                            }

                            if (tech == MifareUltralight::class.java.name) {
                                sb.append('\n')
                                val mifareUlTag = MifareUltralight.get(tag)
                                var type = "Unknown"
                                when (mifareUlTag.type) {
                                    MifareUltralight.TYPE_ULTRALIGHT -> type = "Ultralight"
                                    MifareUltralight.TYPE_ULTRALIGHT_C -> type = "Ultralight C"
                                }
                                sb.append("Mifare Ultralight type: ")
                                sb.append(type)
                            }
                        }

                        // A single TNF_UNKNOWN record is built with an empty type, the intent's
                        // EXTRA_ID as record id and the description encoded as UTF-8 (Kotlin's
                        // default) as payload.
                        val unknownTagNdefMessage =
                            NdefMessage(
                                arrayOf(
                                    NdefRecord(
                                        NdefRecord.TNF_UNKNOWN,
                                        empty,
                                        id,
                                        sb.toString().toByteArray(),
                                    ),
                                ),
                            )
                        Logger.debug("Unknown type: $unknownTagNdefMessage")
                        listOf(unknownTagNdefMessage)
                    } else {
                        // Without a Tag extra there is nothing to describe, so the result is
                        // empty.
                        listOf()
                    }
                }
            } else {
                listOf()
            }

        // Every record payload of every message is decoded as UTF-8, giving one list of strings
        // per message.
        val tagsUiData = messages.map { nfcTag -> nfcTag.records.map { it.payload.toString(Charsets.UTF_8) } }
        // For each record, the result is the first capture group of tagContentRegex with spaces
        // removed, or "" when there is no match, so each entry stays aligned with its record
        // index.
        val nfcScannedUiData =
            messages.mapIndexed { idx: Int, nfcTag: NdefMessage ->
                val nfcUiData =
                    tagsUiData[idx].mapIndexed tagsUiDataMapper@{ _: Int, tag: String ->
                        NfcConfig.tagContentRegex.find(tag)?.groupValues?.get(1)?.replace(" ", "") ?: ""
                    }
                NfcScannedUiData(nfcTag, nfcUiData)
            }
        // Published even when empty, so observers also see scans that yielded nothing.
        nfcViewModel.setNfcScannedWithData(nfcScannedUiData)
    }

    override fun onPause() {
        super.onPause()
        // Updates are stopped only if they are running; the paused flag tells onResume to restart
        // them.
        if (locationViewModel.isLocationUpdatesInProgress.value == true) {
            Logger.debug("Requesting location updates is being paused...")
            locationManager.removeUpdates(locationListener)
            locationViewModel.setIsLocationUpdatesInProgress(false)
            locationUpdatesPaused = true
        }
        // onResume registers the NFC state receiver again
        if (nfcAdapter != null) {
            try {
                unregisterReceiver(nfcStateReceiver)
            } catch (e: IllegalArgumentException) {
                // Receiver is not registered, so it can't be unregistered
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // NFC
        val currentUser = runBlocking { get<UserRepository>().getCurrentUser() }
        // Foreground dispatch is enabled only on NFC hardware for signed-in users with a teacher
        // role whose card network is not excluded; everyone else gets both flags set to false.
        if (nfcAdapter !=
            null && currentUser != null && currentUser.teacherRoles.isNotEmpty() &&
            currentUser.cardNetwork !in NfcConfig.excludedNetworks
        ) {
            // FLAG_MUTABLE lets the NFC system add tag extras to the intent, and SINGLE_TOP routes
            // the intent to onNewIntent of this instance.
            val pendingIntent =
                PendingIntent.getActivity(
                    this, NFC_DISPATCH_REQUEST_CODE,
                    Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_MUTABLE,
                )
            // Null filters and tech lists make this activity receive every tag while it is in the
            // foreground.
            nfcAdapter!!.enableForegroundDispatch(this, pendingIntent, null, null)
            nfcViewModel.setIsForegroundDispatchEnabled(true)
            // The current state is read once here; later changes arrive through nfcStateReceiver.
            nfcViewModel.setIsNfcEnabled(nfcAdapter!!.isEnabled)
            val filter = IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            registerReceiver(nfcStateReceiver, filter)
        } else {
            nfcViewModel.setIsForegroundDispatchEnabled(false)
            nfcViewModel.setIsNfcEnabled(false)
        }

        // Updates are restarted only if onPause stopped them; if they were never started, the
        // screens must call startLocationUpdates themselves.
        if (locationUpdatesPaused) {
            Logger.debug("Requesting location updates was paused - resuming the updates...")
            startLocationUpdates()
        }
    }

    /**
     * Collects three StateFlows from the view model, recomposing on each change, and passes
     * startLocationUpdates down so screens can request GPS.
     */
    @Composable
    private fun ShowContent(
        viewModel: MainViewModel = koinViewModel(),
    ) {
        val navigateToScreen by viewModel.navigateToScreenState.collectAsState()
        val hideScreen by viewModel.hideScreenState.collectAsState()
        val isDarkTheme = viewModel.themeSettingState.collectAsState().value.isDarkTheme()

        AppTheme {
            Scaffold {
                AppNavigation(it, isDarkTheme, navigateToScreen, hideScreen, viewModel, ::startLocationUpdates)
            }
        }
    }

    /**
     * Returns true if updates are already running or were just started, and false when the GPS
     * provider is off or neither location permission is granted.
     */
    private fun startLocationUpdates(): Boolean {
        if (locationViewModel.isLocationUpdatesInProgress.value == true) return true
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
            (
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                )
        ) {
            // A minimum interval of 5000 ms and a minimum distance of 0 m deliver every fix
            // regardless of movement.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                5000, // Update every 5 seconds
                0f,
                locationListener,
            )
            locationViewModel.setIsLocationUpdatesInProgress(true)
            return true
        }
        return false
    }

    // Hex bytes from the last one to the first one, separated by spaces
    private fun ByteArray.toHex(): String {
        val sb = StringBuilder()
        for (i in lastIndex downTo 0) {
            // Masking turns the signed byte into 0..255, so -1 becomes 255 and prints as "ff".
            val value = this[i].toInt() and 0xff
            // Single-digit values are zero-padded, so 10 prints as "0a" instead of "a".
            if (value < 16) {
                sb.append('0')
            }
            sb.append(Integer.toHexString(value))
            // No separator is added after the last byte printed, which is index 0.
            if (i > 0) {
                sb.append(" ")
            }
        }
        return sb.toString()
    }

    // Hex bytes in their stored order, separated by spaces
    private fun ByteArray.toReversedHex(): String {
        val sb = StringBuilder()
        for (i in indices) {
            // The separator goes before every byte except the first, so no trailing space is left.
            if (i > 0) {
                sb.append(" ")
            }
            val value = this[i].toInt() and 0xff
            if (value < 16) {
                sb.append('0')
            }
            sb.append(Integer.toHexString(value))
        }
        return sb.toString()
    }

    // Unsigned value with the first byte as the least significant one
    private fun ByteArray.toDec(): Long {
        var result = 0L
        var factor = 1L
        for (byte in this) {
            // The factor grows by 256 per byte, so [0x01, 0x02] gives 1 + 2 × 256 = 513; IDs
            // longer than seven bytes can exceed the signed Long range and wrap around.
            result += (byte.toLong() and 0xffL) * factor
            factor *= 256L
        }
        return result
    }

    // Unsigned value with the last byte as the least significant one
    private fun ByteArray.toReversedDec(): Long {
        var result = 0L
        var factor = 1L
        for (i in lastIndex downTo 0) {
            // Walks from the last byte, so [0x01, 0x02] gives 2 + 1 × 256 = 258; the same Long
            // range limit applies.
            result += (this[i].toLong() and 0xffL) * factor
            factor *= 256L
        }
        return result
    }
}
