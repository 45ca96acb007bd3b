/*
 * Drives a clip row's horizontal swipe: each drag step moves the shared offset at once, a cancel
 * springs it back to zero, and a release hands the offset, width and delete callback to
 * settleClipRow.
 */
package com.galtara.vanta.edge

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.galtara.vanta.core.vantaSpring
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ClipRowDragHandler(
    private val scope: CoroutineScope,
    private val offset: Animatable<Float, AnimationVector1D>,
    private val widthPx: Float,
    private val onDelete: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragEnd = { scope.launch { settleClipRow(offset, widthPx, onDelete) } },
            onDragCancel = { scope.launch { offset.animateTo(0f, vantaSpring()) } },
            onHorizontalDrag = { change, dx ->
                change.consume()
                scope.launch { offset.snapTo(offset.value + dx) }
            },
        )
    }
}
