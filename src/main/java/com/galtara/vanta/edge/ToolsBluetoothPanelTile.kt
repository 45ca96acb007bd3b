/*
 * Exposes Tools.openBluetoothPanel as a plain no-argument function for a tile.
 */
package com.galtara.vanta.edge

internal class ToolsBluetoothPanelTile(private val tools: Tools) : () -> Unit {
  override fun invoke() = tools.openBluetoothPanel()
}
