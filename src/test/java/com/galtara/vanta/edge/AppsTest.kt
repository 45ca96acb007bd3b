package com.galtara.vanta.edge

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.os.Bundle
import android.os.Process
import android.os.UserHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Records main-activity launches, which Robolectric's LauncherApps drops; unknown apps fail. */
@Implements(LauncherApps::class)
class RecordingLauncherApps : ShadowLauncherApps() {
    @Implementation
    fun startMainActivity(cn: ComponentName, user: UserHandle, bounds: Rect?, opts: Bundle?) {
        if (getActivityList(cn.packageName, user).none { it.componentName == cn }) throw ActivityNotFoundException(cn.flattenToString())
        launched += cn
    }

    companion object { val launched = mutableListOf<ComponentName>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingLauncherApps::class])
class AppsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val alpha = ComponentName("com.example.alpha", "com.example.alpha.Main")
    private val beta = ComponentName("com.example.beta", "com.example.beta.Main")

    /** Robolectric's LauncherActivityInfo labels an app with its package name. */
    private fun install(cn: ComponentName) {
        val info = ActivityInfo().apply {
            packageName = cn.packageName; name = cn.className
            applicationInfo = ApplicationInfo().apply { packageName = cn.packageName }
        }
        val internal = LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())
        val entry = ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, context),
            ClassParameter.from(LauncherActivityInfoInternal::class.java, internal),
        )
        shadowOf(context.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), entry)
    }

    @Test
    fun pickerPinsAnAppThatTheSlotLaunchesAndClearUnpinsIt() {
        install(beta); install(alpha)
        val (a, b) = alpha.packageName to beta.packageName
        val edge = Running()
        var panel = edge.openPanel()
        panel.tap("Pin")
        val listed = panel.await(b).texts()
        assertEquals("Slot 1", listed.first { it.startsWith("Slot") })
        assertEquals(listOf(a, b), listed.filter { it == a || it == b })
        panel.tap(a)
        assertEquals(alpha.flattenToString(), context.getSharedPreferences("pins", 0).getString("slot_0", null))

        panel.await(a).tap(a)
        assertEquals(listOf(alpha), RecordingLauncherApps.launched)
        assertEquals(0, edge.panels.size)

        panel = edge.openPanel()
        panel.await(a).hold(a)
        panel.tap("Clear")
        assertNull(context.getSharedPreferences("pins", 0).getString("slot_0", null))
        assertFalse(a in panel.texts())
    }

    @Test
    fun aPinnedAppThatIsGoneShowsAppNotFound() {
        context.getSharedPreferences("pins", 0).edit().putString("slot_0", alpha.flattenToString()).commit()
        val edge = Running()
        val panel = edge.openPanel()
        panel.tap(panel.texts().first { it == "" })
        assertEquals("App not found", ShadowToast.getTextOfLatestToast())
    }
}
