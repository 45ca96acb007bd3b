package com.galtara.vanta.edge

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit

/** The views this window manager holds, as Robolectric records them. */
fun WindowManager.windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(this).views

fun WindowManager.windowsTitled(title: String): List<View> =
    windows().filter { (it.layoutParams as WindowManager.LayoutParams).title == title }

fun WindowManager.windowTitled(title: String): View = windowsTitled(title).single()

/**
 * Lets the main looper, and with it Compose's frames and springs, run for [ms]. Each test that composes
 * or writes Compose state ends with this: Compose's main dispatcher outlives the test, and if its message
 * is still queued when Robolectric resets the looper, it waits for it for ever and no later test composes.
 */
fun idle(ms: Long = 1500) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

/** An EdgeService created as the system creates it, with its window manager. */
class Running {
    val service: EdgeService = Robolectric.buildService(EdgeService::class.java).create().get()
    val wm: WindowManager = service.getSystemService(WindowManager::class.java)
    val handle: View get() = wm.windowTitled("VantaEdgeHandle")
    val panels: List<View> get() = wm.windowsTitled("VantaEdgePanel")

    /** Drags the handle [inward] pixels toward the screen centre. */
    fun dragHandle(inward: Float = 200f) {
        val x = 300f
        handle.touch(MotionEvent.ACTION_DOWN, x, 10f)
        handle.touch(MotionEvent.ACTION_MOVE, x - inward / 2, 10f)
        handle.touch(MotionEvent.ACTION_MOVE, x - inward, 10f)
        handle.touch(MotionEvent.ACTION_UP, x - inward, 10f)
    }

    /** Opens the panel from the handle and returns its window once it has settled. */
    fun openPanel(): View { dragHandle(); idle(); return panels.single() }
}

private var downTime = 0L

fun View.touch(action: Int, x: Float, y: Float) {
    val now = SystemClock.uptimeMillis()
    if (action == MotionEvent.ACTION_DOWN) downTime = now
    val e = MotionEvent.obtain(downTime, now, action, x, y, 0)
    dispatchTouchEvent(e)
    e.recycle()
}

/** Swipes [node] sideways by [dx] pixels through the window's touch dispatch. */
fun View.swipe(node: SemanticsNode, dx: Float) {
    val c = node.boundsInWindow.center
    touch(MotionEvent.ACTION_DOWN, c.x, c.y)
    for (i in 1..10) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); touch(MotionEvent.ACTION_MOVE, c.x + dx * i / 10, c.y) }
    touch(MotionEvent.ACTION_UP, c.x + dx, c.y)
    idle()
}

private fun View.composeRoot(): ViewRootForTest? =
    this as? ViewRootForTest ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).composeRoot() } }

/** The panel's semantics nodes, once its layout is brought up to date as a drawn frame would. */
fun View.nodes(): List<SemanticsNode> =
    composeRoot()!!.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(true) }

fun View.texts(): List<String> =
    nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

fun View.node(text: String): SemanticsNode =
    nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

fun View.tap(text: String) { node(text).config[SemanticsActions.OnClick].action!!(); idle() }

fun View.hold(text: String) { node(text).config[SemanticsActions.OnLongClick].action!!(); idle() }

/** Turns the panel's vertical pager to [page] (0 apps, 1 tools, 2 clipboard). */
fun View.page(page: Int) {
    nodes().first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
        .config[SemanticsActions.ScrollToIndex].action!!(page)
    idle()
}

/** Waits for [text] to show, while work the panel hands to Dispatchers.Default finishes. */
fun View.await(text: String): View {
    repeat(100) { if (text in texts()) return also { idle() }; Thread.sleep(20); idle(50) }
    throw AssertionError("\"$text\" never showed in ${texts()}")
}

