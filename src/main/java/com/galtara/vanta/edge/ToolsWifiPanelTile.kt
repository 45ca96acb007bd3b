/*
 * Exposes Tools.openWifiPanel as a plain no-argument function for a tile.
 */
package com.galtara.vanta.edge

internal class ToolsWifiPanelTile(private val tools: Tools) : () -> Unit {
  override fun invoke() = tools.openWifiPanel()
}
