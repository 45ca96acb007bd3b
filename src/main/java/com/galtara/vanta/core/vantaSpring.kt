/*
 * The one spring that every animated value in the panel uses: lightly damped, quick to settle.
 */
package com.galtara.vanta.core

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

fun vantaSpring(): AnimationSpec<Float> =
    spring(dampingRatio = 0.85f, stiffness = Spring.StiffnessMediumLow)
