package observers

import preferences.SettingFlow
import storage.TokenStore

/** The settings of the DataStore that Koin provides. */
fun TokenStore.observeKoinProvider(): SettingFlow = dataStore.data

/** The settings the repositories keep. */
fun TokenStore.observeSettingsRepository(): SettingFlow = dataStore.data

/** The settings beside the token. */
fun TokenStore.observeTokenStore(): SettingFlow = dataStore.data
