package com.galtara.vanta.edge

/** One quick-panel tile. */
internal class Tile(
    val label: String,
    val on: Boolean,
    val onTap: () -> Unit,
    val onLong: (() -> Unit)? = null,
)
