package com.galtara.vanta.edge

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.ComponentName
import android.os.PersistableBundle
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cm = app.getSystemService(ClipboardManager::class.java)
    private fun copy(text: String) = cm.setPrimaryClip(ClipData.newPlainText("", text))
    private fun ClipStore.texts() = clips.map { it.text }

    /** The stores write Compose state, whose notice must reach Compose before the test ends (see [idle]). */
    @After fun settle() = idle()

    @Test
    fun clipCaptureTrimsSkipsEmptyAndSensitiveMovesRepeatsAndCapsAtTwenty() {
        val store = ClipStore(app).apply { start() }
        copy("  a  "); copy("   ")
        assertEquals(listOf("a"), store.texts())
        val secret = ClipData.newPlainText("", "pin 1234")
        secret.description.extras = PersistableBundle().apply { putBoolean("android.content.extra.IS_SENSITIVE", true) }
        cm.setPrimaryClip(secret)
        copy("b"); copy("a")
        assertEquals(listOf("a", "b"), store.texts())
        (1..25).forEach { copy("n$it") }
        assertEquals((25 downTo 6).map { "n$it" }, store.texts())
        assertEquals(store.texts(), ClipStore(app).texts())
        store.stop(); copy("after")
        assertFalse("after" in store.texts())
    }

    @Test
    fun restoreKeepsTheEntriesBeforeAMalformedOne() {
        val saved = JSONArray("""[{"t":"x","at":1},{"t":"y"},{"t":"z","at":3}]""")
        app.getSharedPreferences("clips", 0).edit().putString("history", saved.toString()).commit()
        assertEquals(listOf("x"), ClipStore(app).texts())
    }

    @Test
    fun pinsPersistNullRemovesAndUnparsableReadsEmpty() {
        val prefs = app.getSharedPreferences("pins", 0)
        prefs.edit().putString("slot_4", "not a component").commit()
        val cn = ComponentName("com.example.alpha", "com.example.alpha.Main")
        PinStore(app).set(3, cn)
        val again = PinStore(app)
        assertEquals(cn, again.slots[3])
        assertNull(again.slots[4])
        again.set(3, null)
        assertFalse(prefs.contains("slot_3"))
    }
}
