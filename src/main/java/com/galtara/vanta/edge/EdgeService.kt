/*
 * Runs as a sticky foreground service that owns the overlay windows. It builds the stores and
 * tools, then re-reads config to decide whether to stay alive and which side hosts the handle.
 * Config changes and rotations re-place the handle. Touching the handle opens a single panel
 * window at a time, which clears its own reference when closed. onDestroy unregisters the
 * observer, removes the windows and stops the clip and tool helpers.
 */
package com.galtara.vanta.edge

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.VibrationEffect
import android.os.VibratorManager
import android.view.Gravity
import android.view.WindowManager
import com.galtara.vanta.core.VantaConfig

// A foreground service that keeps the edge handle on screen and opens the panel from it.
class EdgeService : Service() {
  private lateinit var wm: WindowManager
  private lateinit var config: VantaConfig
  /**
   * Publicly readable but assigned only in onCreate, so reading these before onCreate throws
   * UninitializedPropertyAccessException.
   */
  lateinit var pins: PinStore
    private set
  lateinit var apps: AppCatalog
    private set
  lateinit var clips: ClipStore
    private set
  lateinit var tools: Tools
    private set
  /**
   * Null until placeHandle adds the view; apply uses it to tell a first placement from a side
   * change.
   */
  private var handle: HandleView? = null
  /**
   * At most one panel is open: openPanel returns while this is set, and the panel's close callback
   * resets it.
   */
  private var panel: PanelWindow? = null
  /**
   * Starts true, but a first apply still places the handle because handle is null.
   */
  private var right = true
  private val main = Handler(Looper.getMainLooper())
  private var observer: ContentObserver? = null

  override fun onCreate() {
    super.onCreate()
    wm = getSystemService(WindowManager::class.java)
    config = VantaConfig(this)
    startInForeground()
    pins = PinStore(this)
    apps = AppCatalog(this)
    clips = ClipStore(this).apply { start() }
    tools = Tools(this).apply { start() }
    // The returned observer is kept so onDestroy can unregister it; each config change reruns
    // apply.
    observer = config.observe { apply() }
    // The initial run places the handle, or stops the service if the edge is disabled.
    apply()
  }

  /**
   * Asks the system to recreate the service if its process is killed.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
  override fun onBind(intent: Intent?): IBinder? = null

  private fun startInForeground() {
    val nm = getSystemService(NotificationManager::class.java)
    // IMPORTANCE_MIN keeps the ongoing foreground notification on a silent channel.
    nm.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.channel_name), NotificationManager.IMPORTANCE_MIN)
      .apply { setShowBadge(false) })
    val notif = Notification.Builder(this, CHANNEL)
      .setSmallIcon(R.drawable.ic_edge)
      .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.notif_text))
      .setOngoing(true).build()
    startForeground(NOTIF_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
  }

  // Stops the service when the edge is disabled; re-places the handle when the side changes.
  private fun apply() {
    val on = config.getBool("edge.enabled", true)
    // Returns straight after stopSelf; the window cleanup happens later in onDestroy.
    if (!on) { stopSelf(); return }
    // Any value other than "left", including a missing key, puts the handle on the right.
    val wantRight = config.get("edge.side", "right") != "left"
    // Handle already on the requested side means nothing to rebuild, so repeated config
    // notifications are cheap.
    if (handle != null && wantRight == right) return
    right = wantRight
    // The open panel was built for the old side, so it is closed before the handle moves.
    panel?.dismissNow(); panel = null
    placeHandle()
  }

  // The slim edge tab centred at 40% of the screen height on the configured side, allowed into the
  // display cutout.
  private fun placeHandle() {
    // A previous handle is removed first; runCatching ignores failure if it was already detached.
    handle?.let { runCatching { wm.removeView(it) } }
    val d = resources.displayMetrics.density
    val thickDp = 12f
    val lenDp = 84f
    val len = (lenDp * d).toInt()
    val h = wm.currentWindowMetrics.bounds.height()
    val v = HandleView(this, right) { openPanel() }
    // The window is 12dp wide while HandleView draws only a 4dp line in it, leaving a wider touch
    // target. FLAG_NOT_FOCUSABLE leaves key input to the app below.
    val params = WindowManager.LayoutParams(
      (thickDp * d).toInt(), len, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT,
    )
    params.gravity = (if (right) Gravity.END else Gravity.START) or Gravity.TOP
    // On a 2400px-tall screen at density 3, len is 252, so y = 960 − 126 = 834, centring the tab
    // on 960.
    params.y = (h * 0.40f).toInt() - len / 2
    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    params.title = "VantaEdgeHandle"
    wm.addView(v, params); handle = v
  }

  // A rotation or display change alters the screen height; re-place the handle so its position follows.
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Only re-places an existing handle, so a disabled service adds none; posting defers placement
    // until this callback returns.
    if (handle != null) main.post { placeHandle() }
  }

  fun openPanel() {
    if (panel != null) return
    tick()
    // Radio state is refreshed before the panel is built.
    tools.refreshRadios()
    // The close callback nulls panel so a later drag from the handle can open a new one.
    panel = PanelWindow(this, wm, right) { panel = null }.also { it.show() }
  }

  private fun tick() {
    // Any exception from the vibrator, such as a missing permission, is swallowed so opening the
    // panel does not fail on haptics.
    runCatching { getSystemService(VibratorManager::class.java).defaultVibrator
      .vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)) }
  }

  override fun onDestroy() {
    // Unregistered first, so a config change during teardown cannot run apply and re-add the
    // handle.
    observer?.let { contentResolver.unregisterContentObserver(it) }
    // A placement posted by a rotation must not add a handle after the service is gone.
    main.removeCallbacksAndMessages(null)
    panel?.dismissNow()
    handle?.let { runCatching { wm.removeView(it) } }
    handle = null
    clips.stop()
    tools.stop()
    super.onDestroy()
  }

  companion object {
    private const val CHANNEL = "edge"
    private const val NOTIF_ID = 18
  }
}
