package com.galtara.vanta.edge

/** Clipboard history size limit. */
const val CLIP_LIMIT = 20

/** Number of app pin slots. */
const val PIN_SLOTS = 10
