/*
 * The panel's glass surface: a rounded clip, a dark translucent base that keeps text readable over
 * any app, a tint laid over it at a strength set by alpha, and a thin edgeDim border. At alpha 0
 * only the base and the border show; at 1 the tint covers 40%, so text stays readable on the edge
 * cyan too.
 */
package com.galtara.vanta.core

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

fun Modifier.vantaGlass(radius: Dp, tint: Color = VantaTokens.bg, alpha: Float = 0.5f): Modifier {
    val shape = RoundedCornerShape(radius)
    return clip(shape)
        .background(VantaTokens.bg.copy(alpha = 0.6f))
        .background(tint.copy(alpha = 0.4f * alpha))
        .border(VantaTokens.edgeWidth, VantaTokens.edgeDim, shape)
}
