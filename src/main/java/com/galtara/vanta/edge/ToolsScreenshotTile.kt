/*
 * Exposes Tools.screenshot as a plain no-argument function for a tile.
 */
package com.galtara.vanta.edge

internal class ToolsScreenshotTile(private val tools: Tools) : () -> Unit {
  override fun invoke() = tools.screenshot()
}
