/*
 * Content-type function that returns null for every item, whatever it is.
 */
package com.galtara.vanta.edge

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
