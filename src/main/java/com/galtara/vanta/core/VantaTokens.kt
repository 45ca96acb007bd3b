/*
 * Design tokens for the edge handle and panel, plain values read both inside and outside
 * composition. The panel is dark: text and textDim stay readable on bg and on the glass surfaces.
 */
package com.galtara.vanta.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object VantaTokens {
    val text = Color(0xFFEAF6FA)
    val textDim = Color(0xFF9DB4BE)
    /** The handle's cyan, also the accent of an "on" tile. */
    val edge = Color(0xFF22D3EE)
    val edgeDim = Color(0xFF35606C)
    val bg = Color(0xFF0C1317)
    val danger = Color(0xFFFF7A7A)
    val edgeWidth = 1.dp
    val radiusSheet = 28.dp
    val radiusCard = 18.dp
    val radiusChip = 14.dp
}
