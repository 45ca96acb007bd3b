package com.galtara.vanta.edge

import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.net.wifi.WifiManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun Running.tools() = openPanel().also { it.page(1) }

    /** Taps a tile that closes the panel first, and returns what it then started. */
    private fun Running.afterClose(act: (android.view.View) -> Unit): Intent? {
        act(tools())
        assertEquals(0, panels.size)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun flashlightTogglesTheBackTorch() {
        val cameras = app.getSystemService(CameraManager::class.java)
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(cameras).addCamera("0", back)
        val panel = Running().tools()
        panel.tap("Flashlight")
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        panel.tap("Flashlight")
        assertFalse(shadowOf(cameras).getTorchMode("0"))
    }

    @Test
    fun eachTileReachesItsOutcome() {
        val edge = Running()
        edge.tools().tap("Flashlight")
        assertEquals("No flashlight", ShadowToast.getTextOfLatestToast())

        val wifi = app.getSystemService(WifiManager::class.java)
        val bt = app.getSystemService(BluetoothManager::class.java).adapter
        val wasWifi = wifi.isWifiEnabled
        val wasBt = bt.isEnabled
        edge.panels.single().tap("Wi-Fi")
        edge.panels.single().tap("Bluetooth")
        assertEquals(!wasWifi, wifi.isWifiEnabled)
        assertEquals(!wasBt, bt.isEnabled)

        // The hidden call hands the request to the system's screenshot service.
        val requests = mutableListOf<Int>()
        val system = Resources.getSystem()
        val screenshots = ComponentName.unflattenFromString(
            system.getString(system.getIdentifier("config_screenshotServiceComponent", "string", "android")))
        shadowOf(app).setComponentNameAndServiceForBindService(
            screenshots, Messenger(Handler(Looper.getMainLooper()) { requests += it.what; true }).binder)
        assertNull(edge.afterClose { it.tap("Screenshot") })
        assertEquals(1, requests.size)
        assertNull(edge.afterClose { it.tap("Record") })
        assertEquals("Screen record: use the Quick Settings tile", ShadowToast.getTextOfLatestToast())
        assertNull(edge.afterClose { it.tap("Voice") })
        assertEquals("No voice assistant installed", ShadowToast.getTextOfLatestToast())
        val assistant = ComponentName("com.example.voice", "com.example.voice.Listen")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(assistant)
            addIntentFilterForActivity(assistant, IntentFilter(Intent.ACTION_VOICE_COMMAND))
        }
        assertEquals(Intent.ACTION_VOICE_COMMAND, edge.afterClose { it.tap("Voice") }?.action)
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, edge.afterClose { it.hold("Wi-Fi") }?.action)
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, edge.afterClose { it.hold("Bluetooth") }?.action)
    }
}
