/*
 * Renders the row for one index of a lazy list, wiring copy (then a toast) and delete to the
 * store.
 */
package com.galtara.vanta.edge

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ClipItemContent(
    private val items: List<Clip>,
    private val store: ClipStore,
    private val service: EdgeService,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall inside the list captured at construction.
        val clip = items[index]
        ClipRow(
            clip,
            { store.copy(clip); service.tools.toast("Copied") },
            { store.delete(clip) },
        )
    }
}
