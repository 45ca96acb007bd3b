/*
 * Hosts one edge panel in a full-screen overlay window whose lifetime is tied to a Compose tree.
 * show wraps EdgePanel in a FrameLayout that intercepts back, then adds that layout to the window
 * manager. Closing takes two steps. close sets the observable open flag to false, and EdgePanel's
 * onClosed later calls dismissNow, which removes the window, destroys the owner and calls onGone.
 */
package com.galtara.vanta.edge

import android.graphics.PixelFormat
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.galtara.vanta.core.VantaLiveTheme

/**
 * One edge panel's overlay window — a full-screen TYPE_APPLICATION_OVERLAY
 * window hosting EdgePanel as a Compose tree. The window can take focus, so
 * the back key reaches it and closes the panel.
 */
class PanelWindow(
    private val service: EdgeService,
    private val wm: WindowManager,
    private val onRight: Boolean,
    /** Called once the window has been removed. */
    private val onGone: () -> Unit,
) {
    private val owner = WindowOwner()
    private var root: FrameLayout? = null
    /**
     * Because open is Compose state, the write in close recomposes the EdgePanel content that
     * reads it.
     */
    private var open by mutableStateOf(true)

    fun show() {
        val host = object : FrameLayout(service) {
            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                // Back closes the panel; the key is consumed on both down and up.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) close()
                    return true
                }
                return super.dispatchKeyEvent(event)
            }
        }
        owner.attachTo(host)

        host.addView(ComposeView(service).apply {
            // The composition is disposed when the host is detached, which happens in dismissNow's
            // removeView.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                VantaLiveTheme {
                    EdgePanel(
                        service = service,
                        atEnd = onRight,
                        open = open,
                        onRequestClose = ::close,
                        onClosed = ::dismissNow,
                    )
                }
            }
        })

        // The flags omit FLAG_NOT_FOCUSABLE, so the window can take key focus and dispatchKeyEvent
        // sees the back key.
        val lp = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.TRANSLUCENT,
        ).apply {
            title = "VantaEdgePanel"
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            // With no inset types to fit, the content is not pushed in by system bars and, with
            // the cutout mode above, spans the whole display.
            fitInsetsTypes = 0
        }
        wm.addView(host, lp)
        owner.resume()
        // root is set only after addView returns, so if adding throws, dismissNow has nothing to
        // remove.
        root = host
    }

    /** Marks the panel as closed; the window stays until [dismissNow]. */
    fun close() {
        open = false
    }

    fun dismissNow() {
        // Clearing root first makes repeat calls return early, so onGone runs at most once per
        // show.
        val r = root ?: return
        root = null
        // A failed removal is ignored so that owner teardown and onGone still run.
        runCatching { wm.removeView(r) }
        owner.destroy()
        onGone()
    }
}
