/*
 * Reads the edge's settings from Settings.Global, the system store a user can set from a shell
 * (settings put global edge.side left), and reports every change to it.
 */
package com.galtara.vanta.core

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings

class VantaConfig(context: Context) {
    private val resolver = context.contentResolver

    /** The stored string, or def when the key is unset. */
    fun get(key: String, def: String): String = Settings.Global.getString(resolver, key) ?: def

    /** "1"/"true" read as true and "0"/"false" as false; anything else, or unset, gives def. */
    fun getBool(key: String, def: Boolean): Boolean = when (Settings.Global.getString(resolver, key)) {
        "1", "true" -> true
        "0", "false" -> false
        else -> def
    }

    /** Runs onChange on the main looper after every change; unregister the returned observer. */
    fun observe(onChange: () -> Unit): ContentObserver {
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) = onChange()
        }
        resolver.registerContentObserver(Settings.Global.CONTENT_URI, true, observer)
        return observer
    }
}
