package com.galtara.vanta.edge

import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun launcherStartsServiceThatShowsNotificationAndHandle() {
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildActivity(StartActivity::class.java).create()
        val started = shadowOf(app).nextStartedService
        assertEquals(EdgeService::class.java.name, started.component?.className)

        val service = Robolectric.buildService(EdgeService::class.java, started).create().get()
        val notif = shadowOf(service).lastForegroundNotification
        assertEquals("edge", notif.channelId)
        assertEquals("Vanta Edge", notif.extras.getString("android.title"))
        val wm = service.getSystemService(WindowManager::class.java)
        val handle = wm.windowTitled("VantaEdgeHandle")
        assertEquals(Gravity.END, (handle.layoutParams as WindowManager.LayoutParams).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)

        Settings.Global.putString(app.contentResolver, "edge.side", "left")
        ShadowLooper.idleMainLooper()
        val moved = wm.windowTitled("VantaEdgeHandle")
        assertEquals(Gravity.START, (moved.layoutParams as WindowManager.LayoutParams).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)

        Settings.Global.putString(app.contentResolver, "edge.enabled", "false")
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
