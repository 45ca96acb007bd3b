package com.galtara.vanta.edge

import android.content.ClipData
import android.content.ClipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClipsTest {
    private val cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)

    @Test
    fun copiedTextShowsAndIsCopiedAgainSwipedAwayAndCleared() {
        val edge = Running()
        cm.setPrimaryClip(ClipData.newPlainText("", "  first  "))
        cm.setPrimaryClip(ClipData.newPlainText("", "second"))
        val panel = edge.openPanel().also { it.page(2) }
        assertEquals(listOf("2 of 20", "second", "first"), panel.texts().filter { it.contains("20") || it in setOf("first", "second") })

        panel.tap("first")
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        assertEquals("first", cm.primaryClip!!.getItemAt(0).text)
        assertEquals(listOf("first", "second"), edge.service.clips.clips.map { it.text })

        panel.swipe(panel.node("second"), -80f)
        assertEquals(listOf("first"), edge.service.clips.clips.map { it.text })
        assertFalse("second" in panel.texts())

        panel.tap("Clear")
        panel.await("Copied text shows up here")
    }
}
