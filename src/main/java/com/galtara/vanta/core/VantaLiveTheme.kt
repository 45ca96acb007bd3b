/*
 * The panel's Material theme: a dark colour scheme built from the design tokens.
 */
package com.galtara.vanta.core

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

@Composable
fun VantaLiveTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = VantaTokens.edge,
            background = VantaTokens.bg,
            surface = VantaTokens.bg,
            onBackground = VantaTokens.text,
            onSurface = VantaTokens.text,
            error = VantaTokens.danger,
        ),
        content = content,
    )
}
