package com.galtara.vanta.edge

/** Resolves the key of the item at a given list index. */
internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
