/*
 * Renders one row of an app picker list, showing the icon and a single-line label for the entry at
 * a given index. Tapping the row stores that app's component into the service's pin slot and then
 * calls the completion callback.
 */
package com.galtara.vanta.edge

import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.VantaTokens

@Composable
internal fun LazyItemScope.AppPickerItem(
    index: Int,
    items: List<AppEntry>,
    service: EdgeService,
    slot: Int,
    done: () -> Unit,
) {
    // Throws if index is outside items.
    val app = items[index]
    // The interaction source is remembered so it survives recomposition, and passing indication =
    // null draws no press ripple.
    val src = remember { MutableInteractionSource() }
    // Keyed on every captured value so the lambda is rebuilt when the slot, app or callback
    // changes; the pin is written before done() runs.
    val onClick = remember(service, slot, app, done) {
        { service.pins.set(slot, app.component);done() }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(interactionSource = src, indication = null, onClick = onClick)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Image(app.icon, null, Modifier.size(32.dp))
        Spacer(Modifier.width(10.dp))
        Text(
            app.label, color = VantaTokens.text, fontSize = 13.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
    }
}
