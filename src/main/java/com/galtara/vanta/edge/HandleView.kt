/*
 * Handles one touch at a time. ACTION_DOWN records the origin and lights the line. Moves are
 * measured toward the screen centre, and the open callback fires once per gesture when that
 * distance passes the slop. Up or cancel dims it again.
 */
package com.galtara.vanta.edge

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.graphics.toArgb
import com.galtara.vanta.core.VantaTokens

// The edge handle: a thin rounded line with a blurred halo that brightens while touched. Drawn direct
// (this is a WindowManager view, outside the Compose tree). Dragging inward beyond the slop opens the panel.

@SuppressLint("ViewConstructor")
class HandleView(
    context: Context,
    private val onRight: Boolean,
    private val onOpen: () -> Unit,
) : View(context) {
  private val dp = resources.displayMetrics.density
  /**
   * At density 3 this is 54px of inward motion.
   */
  private val slop = 18f * dp
  private val thickPx = 4f * dp
  // the handle colour from the design tokens
  private val cyan = VantaTokens.edge.toArgb()

  private val core = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = cyan }
  private val glow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = cyan; maskFilter = BlurMaskFilter(5f * dp, BlurMaskFilter.Blur.NORMAL)
  }
  private val r = RectF()
  private var downX = 0f
  private var fired = false
  private var lit = false

  // BlurMaskFilter needs software rendering
  init { setLayerType(LAYER_TYPE_SOFTWARE, null) }

  override fun onDraw(canvas: Canvas) {
    // The line hugs the screen-side edge: with a 36px-wide window and thickPx 12px on the right,
    // it spans x 24 to 36.
    val x = if (onRight) width - thickPx else 0f
    val pad = 6f * dp
    r.set(x, pad, x + thickPx, height - pad)
    glow.alpha = if (lit) 220 else 120
    core.alpha = if (lit) 255 else 190
    // The blurred halo is drawn first with the larger corner radius, then the sharper core on top.
    canvas.drawRoundRect(r, thickPx, thickPx, glow)
    canvas.drawRoundRect(r, thickPx / 2f, thickPx / 2f, core)
  }

  override fun onTouchEvent(e: MotionEvent): Boolean {
    when (e.actionMasked) {
      MotionEvent.ACTION_DOWN -> { downX = e.rawX; fired = false; lit = true; invalidate() }
      MotionEvent.ACTION_MOVE -> {
        // rawX is in screen coordinates, so inward is positive toward the centre on either side.
        // For example, on the right side a down at 1080 followed by a move to 1000 gives 80.
        val inward = if (onRight) downX - e.rawX else e.rawX - downX
        // fired latches until the next ACTION_DOWN, so later moves in the same gesture do not
        // reopen.
        if (!fired && inward > slop) { fired = true; onOpen() }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { lit = false; invalidate() }
    }
    // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture coming
    // to this view.
    return true
  }
}
