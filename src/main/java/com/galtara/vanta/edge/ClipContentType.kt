/*
 * Turns a list index into the content type of the clip there.
 */
package com.galtara.vanta.edge

class ClipContentType(
    private val contentType: (Clip) -> Any?,
    private val items: List<Clip>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
