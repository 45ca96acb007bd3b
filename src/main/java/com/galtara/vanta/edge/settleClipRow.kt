/*
 * Animates a swiped row to rest when the drag ends.
 */
package com.galtara.vanta.edge

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import com.galtara.vanta.core.vantaSpring
import kotlin.math.abs

/** Settles after a swipe — springs back under the dismiss threshold, else slides off. */
internal suspend fun settleClipRow(
    offset: Animatable<Float, AnimationVector1D>,
    width: Float,
    onDelete: () -> Unit,
) {
    // With width 400, offsets beyond ±140 dismiss, while exactly 140 springs back.
    val dismissThreshold = width * 0.35f
    if (abs(offset.value) > dismissThreshold) {
        // onDelete runs after the slide-off animation returns, with the row sliding toward the
        // side it was dragged.
        offset.animateTo(if (offset.value > 0) width else -width, vantaSpring()); onDelete()
    } else offset.animateTo(0f, vantaSpring())
}
