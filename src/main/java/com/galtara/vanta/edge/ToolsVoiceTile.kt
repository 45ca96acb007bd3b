/*
 * Exposes Tools.voice as a plain no-argument function for a tile.
 */
package com.galtara.vanta.edge

internal class ToolsVoiceTile(private val tools: Tools) : () -> Unit {
  override fun invoke() = tools.voice()
}
