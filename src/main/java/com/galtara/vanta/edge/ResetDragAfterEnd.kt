/*
 * Springs the drag offset back to zero with the shared spring after a gesture ends.
 */
package com.galtara.vanta.edge

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import com.galtara.vanta.core.vantaSpring

private suspend fun resetDragAfterEnd(drag: Animatable<Float, AnimationVector1D>) {
    drag.animateTo(0f, vantaSpring())
}
