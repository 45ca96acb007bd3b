/*
 * Follows a drag in one direction, with sign flipping dx.
 */
package com.galtara.vanta.edge

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun dragClamped(
    drag: Animatable<Float, AnimationVector1D>,
    dx: Float,
    sign: Float,
) {
    // Value 5, dx -8, sign 1 gives -3, clamped to 0; sign -1 gives 13.
    drag.snapTo((drag.value + dx * sign).coerceAtLeast(0f))
}
