/*
 * Adapts a per-item content-type lambda into an index-based lookup over a fixed item list.
 */
package com.galtara.vanta.edge

/** Resolves the content type of the item at a given list index. */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
