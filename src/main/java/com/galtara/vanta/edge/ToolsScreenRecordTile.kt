/*
 * Exposes Tools.screenRecord as a plain no-argument function for a tile.
 */
package com.galtara.vanta.edge

internal class ToolsScreenRecordTile(private val tools: Tools) : () -> Unit {
  override fun invoke() = tools.screenRecord()
}
