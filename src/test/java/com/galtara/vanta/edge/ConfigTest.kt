package com.galtara.vanta.edge

import android.provider.Settings
import com.galtara.vanta.core.VantaConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    private val config = VantaConfig(app)
    private fun put(key: String, value: String) = Settings.Global.putString(app.contentResolver, key, value)

    @Test
    fun valuesParseWithTheDefaultForUnsetOrUnknown() {
        assertEquals("right", config.get("edge.side", "right"))
        put("edge.side", "left")
        assertEquals("left", config.get("edge.side", "right"))
        val read = listOf("1", "true", "0", "false", "yes").map { put("edge.enabled", it); config.getBool("edge.enabled", false) }
        assertEquals(listOf(true, true, false, false, false), read)
        assertEquals(true, config.getBool("edge.unset", true))
    }

    @Test
    fun observeRunsOnEveryChangeUntilUnregistered() {
        var changes = 0
        val observer = config.observe { changes++ }
        put("edge.side", "left"); idle()
        put("edge.enabled", "0"); idle()
        assertEquals(2, changes)
        app.contentResolver.unregisterContentObserver(observer)
        put("edge.side", "right"); idle()
        assertEquals(2, changes)
    }
}
