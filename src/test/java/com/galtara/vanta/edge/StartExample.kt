package com.galtara.vanta.edge

import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The README's start: the host's part of launching the app, then what a user would see. Not part of `mvn test`. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("edge.side")?.let { Settings.Global.putString(app.contentResolver, "edge.side", it) }
        ShadowSettings.setCanDrawOverlays(true) // the user allows "Display over other apps"
        Robolectric.buildActivity(StartActivity::class.java).create()
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(EdgeService::class.java, intent).create().get()
        val notif = shadowOf(service).lastForegroundNotification
        println("Foreground notification on channel ${notif.channelId}: ${notif.extras.getString("android.title")} — ${notif.extras.getString("android.text")}")
        val lp = service.getSystemService(WindowManager::class.java).windowTitled("VantaEdgeHandle").layoutParams as WindowManager.LayoutParams
        val side = if (lp.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK == Gravity.START) "left" else "right"
        println("Handle: on the $side edge, ${lp.width} x ${lp.height} px")
    }
}
