package com.google.android.gms.internal.measurement

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/** The app's Material 3 theme. */
object U1_2 {
    @Composable
    fun h(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) =
        MaterialTheme(colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(), content = content)
}
