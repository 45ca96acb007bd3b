package com.galtara.vanta.edge

/** Default item keyer — no stable key, positional. */
internal val DefaultItemKey: (Any?) -> Any? = { null }
