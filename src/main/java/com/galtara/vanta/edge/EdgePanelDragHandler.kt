/*
 * Maps horizontal pointer drags onto a shared Animatable offset, with sign flipping direction so
 * one handler suits a panel on either side. The offset is snapped immediately while dragging. When
 * the drag ends it either calls the close callback or animates back to zero; a cancelled drag
 * always animates back.
 */
package com.galtara.vanta.edge

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Builds the pointer-input handler that turns a horizontal swipe on the panel into the dismiss drag.
internal fun edgePanelDragHandler(
    drag: Animatable<Float, AnimationVector1D>,
    slabPx: Float,
    onRequestClose: () -> Unit,
    scope: CoroutineScope,
    sign: Float,
): PointerInputEventHandler = PointerInputEventHandler {
    // Each delta is consumed and scaled by sign, so with sign -1 a leftward move of -30px raises
    // the offset by 30. Nothing clamps the offset, so a drag the wrong way leaves it negative and
    // the end springs it back.
    detectHorizontalDragGestures(
        onHorizontalDrag = { change, dragAmount ->
            change.consume()
            scope.launch { drag.snapTo(drag.value + dragAmount * sign) }
        },
        // closes once dragged past a quarter of the slab, otherwise springs back
        onDragEnd = {
            if (drag.value > slabPx * 0.25f) onRequestClose()
            else scope.launch { drag.animateTo(0f) }
        },
        onDragCancel = { scope.launch { drag.animateTo(0f) } },
    )
}
