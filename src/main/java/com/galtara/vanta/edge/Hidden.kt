/*
 * Gives the quick panel two ways to trigger a screenshot through non-public platform APIs reached
 * by reflection. takeScreenshot builds the internal helper and calls whichever takeScreenshot
 * signature it exposes. injectScreenshotKey sends a key press through the input service instead.
 * Both catch any Throwable, log it under TAG and return false, so a failure never escapes to the
 * caller.
 */
package com.galtara.vanta.edge

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.InputEvent
import android.view.KeyEvent
import java.util.function.Consumer

/** Hidden-API bridges used by the quick panel tiles. Every call is
 *  reflection-guarded and fails soft: errors are logged and callers get false. */
object Hidden {

    private const val TAG = "VantaEdge"

    /** Full screenshot through the internal ScreenshotHelper.
     *  [done] receives whether an image was produced. Returns false when no
     *  matching takeScreenshot overload could be called. */
    fun takeScreenshot(context: Context, done: (Boolean) -> Unit): Boolean {
        return try {
            val cls = Class.forName("com.android.internal.util.ScreenshotHelper")
            val helper = cls.getConstructor(Context::class.java).newInstance(context)
            // wmConst falls back to the given default when a constant can't be read, so a missing
            // field does not abort the screenshot.
            val screenshotOther = wmConst("android.view.WindowManager\$ScreenshotSource", "SCREENSHOT_OTHER", 5)
            val fullscreen = wmConst("android.view.WindowManager", "TAKE_SCREENSHOT_FULLSCREEN", 1)
            val handler = Handler(Looper.getMainLooper())
            // A null Uri means no image was saved, so done receives false in that case.
            val callback = Consumer<Uri?> { uri -> done(uri != null) }
            val methods = cls.methods.filter { it.name == "takeScreenshot" }
            // This matches the three-argument form (source, handler, consumer), which is tried
            // first in the when below.
            val on12 = methods.firstOrNull {
                val p = it.parameterTypes
                p.size == 3 && p[0] == Int::class.java && p[1] == Handler::class.java &&
                    p[2] == Consumer::class.java
            }
            // This matches the four-argument form, which takes the screenshot type ahead of the
            // source.
            val on10 = methods.firstOrNull {
                val p = it.parameterTypes
                p.size == 4 && p[0] == Int::class.java && p[1] == Int::class.java &&
                    p[2] == Handler::class.java && p[3] == Consumer::class.java
            }
            when {
                on12 != null -> {
                    on12.invoke(helper, screenshotOther, handler, callback)
                    // True only means the call was made; the real outcome arrives later through
                    // done on the main-looper handler.
                    true
                }
                on10 != null -> {
                    on10.invoke(helper, fullscreen, screenshotOther, handler, callback)
                    true
                }
                else -> false
            }
        } catch (t: Throwable) {
            Log.w(TAG, "screenshot unavailable", t)
            false
        }
    }

    /** Injects a KEYCODE_SYSRQ press (down, then up) through the input
     *  service's injectInputEvent. Returns false when injection is unavailable. */
    fun injectScreenshotKey(context: Context): Boolean {
        return try {
            // If there is no input service, !! throws, and the catch below turns that into false.
            val im = context.getSystemService(Context.INPUT_SERVICE)!!
            val inject = im.javaClass.getMethod(
                "injectInputEvent", InputEvent::class.java, Int::class.java,
            )
            val now = SystemClock.uptimeMillis()
            // Both events share the timestamp now and are sent down first, then up, so they form a
            // single press.
            for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                val event = KeyEvent(now, now, action, KeyEvent.KEYCODE_SYSRQ, 0)
                inject.invoke(im, event, 0 /* INJECT_INPUT_EVENT_MODE_ASYNC */)
            }
            true
        } catch (t: Throwable) {
            Log.w(TAG, "key injection unavailable", t)
            false
        }
    }

    /**
     * Any failure, including a missing class or field, returns def instead of throwing.
     */
    private fun wmConst(cls: String, field: String, def: Int): Int = try {
        Class.forName(cls).getField(field).getInt(null)
    } catch (t: Throwable) {
        def
    }
}
