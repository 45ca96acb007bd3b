/*
 * Turns a list index into the key of the clip there.
 */
package com.galtara.vanta.edge

class ClipItemKey(
    private val key: (Clip) -> Any,
    private val items: List<Clip>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
