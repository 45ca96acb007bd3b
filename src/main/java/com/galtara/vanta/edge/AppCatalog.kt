/*
 * Lists the current user's launchable activities, excluding this app's own, sorted by label, and
 * starts them through LauncherApps. Each icon is drawn once into a square bitmap and cached per
 * component, so later lists and lookups reuse it.
 */
package com.galtara.vanta.edge

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Process
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * Everything the edge can launch -- one launcher query, cached icons.
 * Icons are rasterised once to fixed-size bitmaps.
 */
class AppCatalog(private val context: Context) {

    private val launcher = context.getSystemService(LauncherApps::class.java)
    private val icons = HashMap<ComponentName, ImageBitmap>()
    /**
     * Icon edge length is 48 dp in pixels, truncated; at density 2.75 this is 132.
     */
    private val px = (48 * context.resources.displayMetrics.density).toInt()

    /**
     * Sorting on the lowercased label keeps "apple" next to "Apple" instead of after every
     * uppercase label.
     */
    fun all(): List<AppEntry> =
        launcher.getActivityList(null, Process.myUserHandle())
            .filter { it.componentName.packageName != context.packageName }
            .map { info ->
                AppEntry(
                    component = info.componentName,
                    label = info.label.toString(),
                    icon = icon(info.componentName) { info.getBadgedIcon(0) },
                )
            }
            .sortedBy { it.label.lowercase() }

    /** Single app, looked up live. */
    fun entry(cn: ComponentName): AppEntry? =
        launcher.getActivityList(cn.packageName, Process.myUserHandle())
            .firstOrNull { it.componentName == cn }
            ?.let { AppEntry(cn, it.label.toString(), icon(cn) { it.getBadgedIcon(0) }) }

    fun launch(cn: ComponentName) =
        launcher.startMainActivity(cn, Process.myUserHandle(), null, null)

    /**
     * Synchronized so two callers cannot both miss and build the same icon; the loader runs only
     * on a miss.
     */
    @Synchronized
    private fun icon(cn: ComponentName, load: () -> Drawable): ImageBitmap =
        icons.getOrPut(cn) {
            val bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
            val d = load()
            // A drawable paints into its bounds, so these bounds make it fill the whole bitmap.
            d.setBounds(0, 0, px, px)
            d.draw(Canvas(bmp))
            bmp.asImageBitmap()
        }
}
