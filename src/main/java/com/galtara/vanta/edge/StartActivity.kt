/*
 * The launcher entry: starts EdgeService in the foreground and finishes. While the app may not draw
 * overlays it opens the system overlay-permission screen for this package instead.
 */
package com.galtara.vanta.edge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

class StartActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Settings.canDrawOverlays(this)) startForegroundService(Intent(this, EdgeService::class.java))
        else startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        finish()
    }
}
