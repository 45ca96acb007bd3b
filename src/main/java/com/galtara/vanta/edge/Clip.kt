/*
 * One clipboard history item: the captured text and its capture time in milliseconds.
 */
package com.galtara.vanta.edge

data class Clip(val text: String, val time: Long)
