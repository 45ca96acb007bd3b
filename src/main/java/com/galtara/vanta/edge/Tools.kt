/*
 * Wraps the camera, Wi-Fi and Bluetooth services and activity launches so a UI can flip the torch
 * and radios and open system screens. The torch, Wi-Fi and Bluetooth states are Compose
 * MutableState values. start registers a torch callback on the main looper that keeps torchOn in
 * sync, and it reads the radio states, which are read again after every toggle. Call start before
 * relying on torchOn, and call stop to unregister the callback. Platform calls are wrapped in
 * runCatching, so failures end in a settings panel or a short toast rather than an exception.
 */
package com.galtara.vanta.edge

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Quick device actions: torch, Wi-Fi, Bluetooth, screenshot, screen record and voice. */
class Tools(private val context: Context) {

    private val camera = context.getSystemService(CameraManager::class.java)
    private val wifi = context.getSystemService(WifiManager::class.java)
    private val bt: BluetoothAdapter? = context.getSystemService(BluetoothManager::class.java)?.adapter
    private val main = Handler(Looper.getMainLooper())

    /**
     * Picks the first camera that reports a flash and faces back. Any exception from the camera
     * service leaves this null, which makes hasTorch false and makes toggleTorch only show a
     * toast.
     */
    private val torchId: String? = runCatching {
        camera.cameraIdList.firstOrNull { id ->
            val c = camera.getCameraCharacteristics(id)
            c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true &&
            c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
        }
    }.getOrNull()

    val hasTorch get() = torchId != null
    val torchOn: MutableState<Boolean> = mutableStateOf(false)
    val wifiOn: MutableState<Boolean> = mutableStateOf(false)
    val btOn: MutableState<Boolean> = mutableStateOf(false)

    private val torchCallback = object : CameraManager.TorchCallback() {
        override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
            // Callbacks can arrive for any camera with a flash, so only events for the chosen id
            // update torchOn.
            if (cameraId == torchId) torchOn.value = enabled
        }
    }

    fun start() {
        runCatching { camera.registerTorchCallback(torchCallback, main) }
        refreshRadios()
    }
    fun stop() { runCatching { camera.unregisterTorchCallback(torchCallback) } }

    fun toggleTorch() {
        val id = torchId ?: return toast("No flashlight")
        // The requested mode is the inverse of torchOn, so that state must be current. torchOn
        // itself is updated by the callback, not here. A thrown failure, such as the camera being
        // in use, only shows a toast.
        runCatching { camera.setTorchMode(id, !torchOn.value) }
            .onFailure { toast("Flashlight is busy") }
    }

    fun refreshRadios() {
        // A missing manager and a thrown exception both count as off.
        wifiOn.value = runCatching { wifi?.isWifiEnabled == true }.getOrDefault(false)
        btOn.value = runCatching { bt?.isEnabled == true }.getOrDefault(false)
    }

    // Direct toggles; the system settings panels are the fallback when they fail.
    fun toggleWifi(): Boolean {
        val ok = runCatching { @Suppress("DEPRECATION") wifi.setWifiEnabled(!wifi.isWifiEnabled) }.getOrDefault(false)
        if (!ok) openWifiPanel()
        // The radio changes state asynchronously, so the states are read again 700 ms later. This
        // also happens when the panel was opened instead.
        main.postDelayed({ refreshRadios() }, 700)
        return ok
    }
    fun toggleBluetooth(): Boolean {
        // toast returns Unit, so let turns the call into the false result.
        val b = bt ?: return toast("No Bluetooth").let { false }
        val ok = runCatching { if (b.isEnabled) @Suppress("DEPRECATION") b.disable()
                               else @Suppress("DEPRECATION") b.enable() }.getOrDefault(false)
        if (!ok) openBluetoothPanel()
        main.postDelayed({ refreshRadios() }, 900)
        return ok
    }
    fun openWifiPanel() = launch(Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY))
    fun openBluetoothPanel() = launch(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))

    /** Screen recording: opens the system recorder dialog when it is available. */
    fun screenRecord() {
        // SystemUI screen recorder dialog
        val rec = Intent().setComponent(
            ComponentName("com.android.systemui", "com.android.systemui.screenrecord.ScreenRecordDialog"))
        // The component is checked before launching, so a device without that dialog gets a hint
        // instead of a failed launch.
        if (!resolves(rec)) return toast("Screen record: use the Quick Settings tile")
        launch(rec)
    }

    fun voice() {
        val g = Intent().setComponent(
            ComponentName("com.galtara.vanta.voice", "com.galtara.vanta.voice.VoiceActivity"))
        val va = Intent(Intent.ACTION_VOICE_COMMAND)
        // The app's own voice component takes precedence over any handler of ACTION_VOICE_COMMAND.
        // If neither resolves, only a toast is shown.
        when {
            resolves(g) -> launch(g)
            resolves(va) -> launch(va)
            else -> toast("No voice assistant installed")
        }
    }

    /**
     * Screenshot: tries the hidden screenshot call first, then key injection,
     * and otherwise tells the user which keys to press.
     */
    fun screenshot() {
        // Because && short-circuits, key injection is tried only when takeScreenshot returns
        // false, and the toast is shown only when both return false.
        if (!Hidden.takeScreenshot(context) {}
            && !Hidden.injectScreenshotKey(context)
        ) toast("Screenshot: press Power + Volume down")
    }

    private fun resolves(i: Intent) =
        context.packageManager.resolveActivity(i, 0) != null

    private fun launch(i: Intent) {
        // FLAG_ACTIVITY_NEW_TASK is added because context may not be an Activity. A launch that
        // throws ends in a toast.
        runCatching { context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            .onFailure { toast("Couldn't open that") }
    }

    fun toast(msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
