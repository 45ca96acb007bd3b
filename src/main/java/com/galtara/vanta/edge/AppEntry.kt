/*
 * An immutable launchable app: its component, display label and drawn icon.
 */
package com.galtara.vanta.edge

import android.content.ComponentName
import androidx.compose.ui.graphics.ImageBitmap

data class AppEntry(val component: ComponentName, val label: String, val icon: ImageBitmap)
