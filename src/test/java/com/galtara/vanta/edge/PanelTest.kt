package com.galtara.vanta.edge

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanelTest {
    @Test
    fun dragOpensOnePanelAndBackRemovesIt() {
        val edge = Running()
        val panel = edge.openPanel()
        assertTrue(panel.texts().toString(), "APPS" in panel.texts())
        edge.dragHandle()
        idle()
        assertEquals(1, edge.panels.size)

        panel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        panel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(0, edge.panels.size)
        edge.openPanel()
        assertEquals(1, edge.panels.size)
    }
}
