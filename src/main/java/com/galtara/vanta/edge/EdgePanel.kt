/*
 * Builds a panel that slides in from one screen edge over a dimming scrim and holds a vertical
 * pager of pinned apps, tool tiles and clipboard history. EdgePanel turns the caller's open flag
 * into a spring on progress and adds a drag offset, and both feed one translation. The panel never
 * closes itself: it only calls onRequestClose, and it reports onClosed after the closing spring
 * finishes. Every page reads and writes through EdgeService. AppsPage and AppPicker share the
 * pickingSlot state held in Slab, so the picker covers the pager until its onDone clears that
 * state.
 */
package com.galtara.vanta.edge

import android.os.Handler
import android.os.Looper
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaSpring
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.sign

/**
 * Order matters: Slab maps index 0 to apps, 1 to tools and any other index to clips. The list size
 * also sets the pager's page count and the number of dots.
 */
private val PAGES = listOf("Apps", "Tools", "Clipboard")

/**
 * The caller owns open, and the panel only asks to be closed. onClosed runs only after a full
 * closing animation, so the host should remove the panel only at that point.
 */
@Composable
fun EdgePanel(
    service: EdgeService,
    atEnd: Boolean,
    open: Boolean,
    onRequestClose: () -> Unit,
    onClosed: () -> Unit,
) {
    // 0 = fully off-screen, 1 = fully on
    val progress = remember { Animatable(0f) }
    val dragOffset = remember { Animatable(0f) } // px, pushes the slab further off-screen while it is dragged
    val scope = rememberCoroutineScope()
    // +1 when on the end edge, -1 on the start edge — the direction that gets off-screen
    val dir = if (atEnd) 1f else -1f

    // Keyed on open, so every flip cancels the running spring and starts a new one. If open turns
    // true again during a close, animateTo is cancelled before onClosed, so onClosed never fires
    // for an interrupted close, and the drag that closed it springs back to rest.
    LaunchedEffect(open) {
        if (open) launch { dragOffset.animateTo(0f, vantaSpring()) }
        progress.animateTo(if (open) 1f else 0f, vantaSpring())
        if (!open) onClosed()
    }

    // Scrim alpha is progress × 0.45 × (1 − drag/travel). Fully open with no drag gives 0.45, and
    // a slab dragged 230 of 460px gives 0.225, so the scrim fades as the slab is pushed away.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The panel takes 42% of the available width, so a 400dp-wide screen gives 168dp.
        val panelWidth = maxWidth * 0.42f
        // This is the travel distance in pixels: panel width plus 16dp. At progress 0 the slab
        // sits this far past its resting place. For example, 168dp at density 2.5 gives 184 × 2.5
        // = 460px.
        val travelPx = with(LocalDensity.current) { (16.dp + panelWidth).toPx() }

        // Scrim — fades out during the swipe-away drag, stays tappable to dismiss
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Color.Black.copy(
                        alpha = progress.value.coerceIn(0f, 1f) * 0.45f * (1f - abs(dragOffset.value) / travelPx).coerceIn(0f, 1f),
                    ),
                )
                .combinedClickable(remember { MutableInteractionSource() }, null, onClick = onRequestClose),
        )

        // translationX = dir × ((1 − progress) × travel + drag), and dir makes positive values
        // point toward the panel's own edge. On the end edge at progress 0.5 with no drag and a
        // 460px travel, the slab moves 230px to the right, half off-screen.
        Box(
            Modifier
                .align(if (atEnd) Alignment.CenterEnd else Alignment.CenterStart)
                .width(panelWidth)
                .fillMaxHeight()
                .systemBarsPadding()
                .padding(horizontal = 8.dp, vertical = 12.dp)
                .graphicsLayer { translationX = dir * ((1f - progress.value) * travelPx + dragOffset.value) }
                // Swipe toward the edge to dismiss; a short drag springs back
                .pointerInput(atEnd) {
                    // pointerInput is keyed on atEnd, so the handler restarts and captures the new
                    // dir when the panel switches edges.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            if (abs(dragOffset.value) > travelPx * 0.2f) {
                                // Past 20% of the travel (92px when the travel is 460px) the panel
                                // asks to close. dragOffset is not reset here, so the closing
                                // spring carries on from the dragged position and does not jump
                                // back.
                                onRequestClose()
                            } else {
                                scope.launch { dragOffset.animateTo(0f, vantaSpring()) }
                            }
                        },
                    ) { change, dragAmount ->
                        change.consume()
                        // Each drag event launches its own snapTo, so the offset follows the
                        // finger without blocking the gesture loop.
                        scope.launch {
                            // Multiplying by dir turns movement toward the owning edge into a
                            // positive offset. On the start edge, a 30px drag to the left gives
                            // +30. The clamp stops any inward drag past the rest position and
                            // limits the push to one full travel.
                            dragOffset.snapTo((dragOffset.value + dir * dragAmount).coerceIn(0f, travelPx))
                        }
                    }
                }
                .vantaGlass(radius = VantaTokens.radiusSheet, alpha = 0.7f),
        ) {
            // onRequestClose is passed down as onClose, so a page closes the whole panel only
            // through the caller.
            Slab(service, onRequestClose)
        }
    }
}

@Composable
private fun Slab(service: EdgeService, onClose: () -> Unit) {
    val pager = rememberPagerState(pageCount = { PAGES.size })
    // null means no picker is showing. An Int is the index of the app slot (0–9) being edited.
    // AppsPage sets it through onPick and the picker clears it through onDone.
    var pickingSlot by remember { mutableStateOf<Int?>(null) }

    Column(Modifier.fillMaxSize().padding(14.dp)) {
        // Page header + vertical dots (mirrors the pager axis)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The title follows pager.currentPage, so it changes as the pager settles on a new
            // page.
            Text(
                PAGES[pager.currentPage].uppercase(),
                color = VantaTokens.edge,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 2.sp,
                modifier = Modifier.weight(1f),
            )
            PageDots(pager.currentPage)
        }
        Spacer(Modifier.height(12.dp))

        // weight(1f) gives the pager all the height left under the header. Sharing one Box lets
        // the picker sit exactly over the pager.
        Box(Modifier.weight(1f)) {
            VerticalPager(
                state = pager,
                modifier = Modifier.fillMaxSize(),
                pageSpacing = 16.dp,
            ) { page ->
                when (page) {
                    // An empty-slot tap or any long press passes the slot index up, which opens
                    // the picker for that slot.
                    0 -> AppsPage(service, onClose) { pickingSlot = it }
                    1 -> ToolsPage(service, onClose)
                    else -> ClipsPage(service)
                }
            }

            // Because it is declared after the pager in the same Box, the picker is drawn on top
            // of it and takes the touches while it is open.
            pickingSlot?.let { slot ->
                AppPicker(service, slot, onDone = { pickingSlot = null })
            }
        }
    }
}

@Composable
private fun PageDots(page: Int) {
    // The current page is shown as a 14dp tall pill and the other pages as 4dp dots, in a vertical
    // stack that matches the pager's axis.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        PAGES.indices.forEach { i ->
            Box(
                Modifier
                    .size(width = 4.dp, height = if (i == page) 14.dp else 4.dp)
                    .clip(CircleShape)
                    .background(if (i == page) VantaTokens.edge else VantaTokens.edgeDim),
            )
        }
    }
}

// ── Pinned apps: two-column grid of 10 slots
@Composable
private fun AppsPage(service: EdgeService, onClose: () -> Unit, onPick: (Int) -> Unit) {
    // pins.slots is indexed from 0 to 9 below, so it must hold at least ten entries. null marks an
    // empty slot.
    val pins = service.pins.slots
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The slot count is fixed at PIN_SLOTS and does not depend on the size of pins.
        items(PIN_SLOTS) { slot ->
            val cn = pins[slot]
            // Keyed on cn, so the entry reloads when a slot's pin changes. It starts as null, so
            // the slot shows the outline placeholder until loadAppEntry returns.
            val entry by produceState<AppEntry?>(null, cn) { loadAppEntry(service, cn) }
            AppSlot(
                entry = entry,
                isEmpty = cn == null,
                onTap = {
                    if (cn == null) {
                        // An empty slot opens the picker instead of launching anything.
                        onPick(slot)
                    } else {
                        // A failed launch is caught and shown as a toast. The panel closes whether
                        // or not the launch worked.
                        runCatching { service.apps.launch(cn) }
                            .onFailure { service.tools.toast("App not found") }
                        onClose()
                    }
                },
                onLong = { onPick(slot) },
            )
        }
    }
}

/**
 * The label is "Pin" only when the slot is truly empty. A pinned slot whose entry is still loading
 * shows the outline with a blank label.
 */
@Composable
private fun AppSlot(entry: AppEntry?, isEmpty: Boolean, onTap: () -> Unit, onLong: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .combinedClickable(remember { MutableInteractionSource() }, null, onClick = onTap, onLongClick = onLong),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
            if (entry != null) {
                Image(entry.icon, entry.label, Modifier.size(48.dp))
            } else {
                // The placeholder for a slot with no entry is a thin circle with a plus sign drawn
                // inside it.
                Canvas(Modifier.size(44.dp)) {
                    drawCircle(VantaTokens.edgeDim, style = Stroke(width = 1.2.dp.toPx()))
                    // Each arm of the plus reaches 18% of the smaller side from the center, so
                    // about 7.9dp each way on the 44dp canvas.
                    val c = size.minDimension * 0.18f
                    val cx = center.x
                    val cy = center.y
                    drawLine(
                        VantaTokens.edge,
                        Offset(cx - c, cy),
                        Offset(cx + c, cy),
                        strokeWidth = 1.4.dp.toPx(),
                    )
                    drawLine(
                        VantaTokens.edge,
                        Offset(cx, cy - c),
                        Offset(cx, cy + c),
                        strokeWidth = 1.4.dp.toPx(),
                    )
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            entry?.label ?: if (isEmpty) "Pin" else "",
            color = if (entry != null) VantaTokens.text else VantaTokens.textDim,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun AppPicker(service: EdgeService, slot: Int, onDone: () -> Unit) {
    // There is no key, so the app list loads once when the picker first appears. The work runs on
    // Dispatchers.Default to keep it off the main thread. null means loading has not finished.
    val apps by produceState<List<AppEntry>?>(null) {
        value = withContext(Dispatchers.Default, loadAppList(service))
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(
                VantaTokens.bg.copy(alpha = 0.94f),
                RoundedCornerShape(VantaTokens.radiusCard),
            )
            .border(VantaTokens.edgeWidth, VantaTokens.edgeDim, RoundedCornerShape(VantaTokens.radiusCard))
            .padding(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The slot is shown numbered from 1 (index 0 reads "Slot 1").
            Text(
                "Slot ${slot + 1}",
                color = VantaTokens.text,
                fontSize = 14.sp,
                modifier = Modifier.weight(1f),
            )
            // Clear appears only when the slot currently holds a pin. Clearing writes null and
            // closes the picker.
            if (service.pins.slots[slot] != null) {
                TextAction("Clear", VantaTokens.danger, onClick = {
                    service.pins.set(slot, null)
                    onDone()
                })
                Spacer(Modifier.width(12.dp))
            }
            TextAction("Cancel", VantaTokens.textDim, onClick = onDone)
        }
        Spacer(Modifier.height(8.dp))
        // Copying the delegated value into a local allows the null check to smart-cast it.
        val list = apps
        if (list == null) {
            Text("Loading…", color = VantaTokens.textDim, fontSize = 12.sp)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Rows are keyed by the flattened component name, so each component must appear
                // only once, because LazyColumn rejects duplicate keys.
                items(list, key = { it.component.flattenToString() }) { e ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .vantaGlass(radius = VantaTokens.radiusChip)
                            .combinedClickable(
                                remember { MutableInteractionSource() },
                                null,
                                onClick = {
                                    service.pins.set(slot, e.component)
                                    onDone()
                                },
                            )
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            e.icon,
                            e.label,
                            Modifier.size(28.dp).padding(end = 10.dp),
                        )
                        Text(e.label, color = VantaTokens.text, fontSize = 12.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}

@Composable
private fun TextAction(label: String, color: Color, onClick: () -> Unit) {
    Text(
        label,
        color = color,
        fontSize = 12.sp,
        modifier = Modifier.combinedClickable(remember { MutableInteractionSource() }, null, onClick = onClick),
    )
}

// ── Tools: grid of state tiles
@Composable
private fun ToolsPage(service: EdgeService, onClose: () -> Unit) {
    val t = service.tools
    // Heavier actions close the slab first and run after a short delay
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    // Closes the slab first, then posts the action to the main looper 450ms later, so the heavier
    // actions run once the panel is on its way out.
    fun afterClose(action: () -> Unit) {
        onClose()
        mainHandler.postDelayed(action, 450L)
    }
    // The list is rebuilt on every recomposition and reads the tool states during composition.
    // Only Flashlight, Wi-Fi and Bluetooth ever show as on.
    val tiles = listOf(
        Tile("Flashlight", t.torchOn.value, onTap = t::toggleTorch),
        Tile("Screenshot", false, onTap = { afterClose(t::screenshot) }),
        Tile("Record", false, onTap = { afterClose(t::screenRecord) }),
        Tile("Voice", false, onTap = { afterClose(t::voice) }),
        Tile(
            "Wi-Fi",
            t.wifiOn.value,
            onTap = { t.toggleWifi() },
            onLong = { afterClose(t::openWifiPanel) },
        ),
        Tile(
            "Bluetooth",
            t.btOn.value,
            onTap = { t.toggleBluetooth() },
            onLong = { afterClose(t::openBluetoothPanel) },
        ),
    )
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // chunked(2) lays the tiles out two per row, so six tiles make three rows. With an odd
        // count, the last tile would fill its row alone because of weight(1f).
        tiles.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                row.forEach { tile -> ToolTile(tile, Modifier.weight(1f)) }
            }
        }
        Text("Hold Wi-Fi or Bluetooth for the full panel", color = VantaTokens.textDim, fontSize = 10.sp)
    }
}

@Composable
private fun ToolTile(tile: Tile, modifier: Modifier) {
    val fill = remember { Animatable(0f) }
    // fill springs between 0 and 1 each time tile.on changes and drives the glass alpha, while the
    // tint and the dot colour switch at once.
    LaunchedEffect(tile.on) {
        fill.animateTo(if (tile.on) 1f else 0f, vantaSpring())
    }
    Box(
        modifier
            .height(64.dp)
            .vantaGlass(
                radius = VantaTokens.radiusChip,
                tint = if (tile.on) VantaTokens.edge else VantaTokens.edgeDim,
                alpha = fill.value.coerceIn(0f, 1f),
            )
            .combinedClickable(
                remember { MutableInteractionSource() },
                null,
                onClick = tile.onTap,
                onLongClick = tile.onLong,
            )
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Column {
            Box(
                Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(if (tile.on) VantaTokens.edge else VantaTokens.edgeDim),
            )
            Spacer(Modifier.height(6.dp))
            Text(
                tile.label,
                color = VantaTokens.text,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// ── Clipboard history: tap a clip, swipe it sideways to dismiss it
@Composable
private fun ClipsPage(service: EdgeService) {
    val history = service.clips
    // With no history the page shows a hint and returns early, so the header and list are never
    // built.
    if (history.clips.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Copied text shows up here", color = VantaTokens.textDim, fontSize = 12.sp)
        }
        return
    }
    Column {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            // The "of 20" is the history's size limit, not read from the history.
            Text(
                "${history.clips.size} of $CLIP_LIMIT",
                color = VantaTokens.textDim,
                fontSize = 11.sp,
                modifier = Modifier.weight(1f),
            )
            // Clear empties the whole history in one tap, with no confirmation step.
            TextAction("Clear", VantaTokens.danger, onClick = history::clear)
        }
        Spacer(Modifier.height(8.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val clips = history.clips
            // The key joins the clip time with its text hash, so no two clips may share both
            // values, because LazyColumn rejects duplicate keys.
            items(
                clips.size,
                key = ClipItemKey({ "${it.time}${it.text.hashCode()}" }, clips),
                itemContent = { ClipItemContent(clips, history, service)(this, it) },
            )
        }
    }
}

@Composable
internal fun ClipRow(clip: Clip, onTap: () -> Unit, onDismiss: () -> Unit) {
    // The swipe offset in pixels. It is remembered per item, so it stays with the clip while the
    // list changes around it.
    val dx = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The row width in pixels is both the dismiss scale and the limit on the drag.
        val width = constraints.maxWidth.toFloat()
        // Alpha falls linearly with the offset: a row at the 35% threshold is drawn at 0.65, and a
        // fully swiped row is invisible.
        Box(
            Modifier
                .fillMaxWidth()
                .graphicsLayer { translationX = dx.value }
                .alpha((1f - abs(dx.value) / width).coerceIn(0f, 1f))
                // Sideways swipe past the threshold dismisses the clip, otherwise it springs back
                .pointerInput(clip) {
                    // pointerInput is keyed on clip, so the gesture handler restarts if the row is
                    // reused for a different clip.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            if (abs(dx.value) > width * 0.35f) {
                                scope.launch {
                                    // The row slides a full width further in the direction of the
                                    // drag. onDismiss runs only after that animation, so the
                                    // removal happens after the row has left the screen.
                                    dx.animateTo(sign(dx.value) * width, vantaSpring())
                                    onDismiss()
                                }
                            } else {
                                scope.launch { dx.animateTo(0f, vantaSpring()) }
                            }
                        },
                    ) { change, amount ->
                        change.consume()
                        scope.launch {
                            // The offset is clamped to plus or minus one row width, so the row can
                            // never slide past fully off.
                            dx.snapTo((dx.value + amount).coerceIn(-width, width))
                        }
                    }
                }
                .vantaGlass(radius = VantaTokens.radiusChip)
                .combinedClickable(remember { MutableInteractionSource() }, null, onClick = onTap)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                clip.text,
                color = VantaTokens.text,
                fontSize = 12.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
