/*
 * Keeps a clipboard history, newest first, in a list Compose can observe, restores it from
 * preferences at construction and rewrites it after every change. After start, each primary clip
 * change runs capture, which keeps only non-sensitive, non-empty trimmed text, moves a repeat to
 * the front and trims the list to twenty entries. Stop detaches the same listener instance.
 */
package com.galtara.vanta.edge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import org.json.JSONArray
import org.json.JSONObject

/**
 * Clipboard history: text-only, sensitive clips dropped, deduped, capped at 20,
 * persisted in the "clips" preferences.
 */
class ClipStore(private val context: Context) {

    private val cm = context.getSystemService(ClipboardManager::class.java)
    private val prefs = context.getSharedPreferences("clips", Context.MODE_PRIVATE)

    val clips = mutableStateListOf<Clip>()

    /**
     * Kept in a field so stop removes the exact instance that start registered.
     */
    private val listener = ClipboardManager.OnPrimaryClipChangedListener { capture() }

    init {
        // Restore the saved history.
        try {
            val arr = JSONArray(prefs.getString("history", "[]"))
            // Reads at most twenty entries; a malformed entry ends the restore and keeps those
            // already read.
            for (i in 0 until minOf(arr.length(), CLIP_LIMIT)) {
                val o = arr.getJSONObject(i)
                clips.add(Clip(o.getString("t"), o.getLong("at")))
            }
        } catch (_: Throwable) {}
    }

    fun start() = cm.addPrimaryClipChangedListener(listener)
    fun stop() = cm.removePrimaryClipChangedListener(listener)

    private fun capture() {
        // Reading the clipboard can throw; treat that as no clip.
        val clip = try { cm.primaryClip } catch (_: Throwable) { null } ?: return
        // Skip clips flagged sensitive.
        val sensitive = clip.description?.extras?.getBoolean("android.content.extra.IS_SENSITIVE") ?: false
        if (sensitive) return
        val item = clip.takeIf { it.itemCount > 0 }?.getItemAt(0) ?: return
        val text = item.coerceToText(context)?.toString()?.trim() ?: return
        if (text.isEmpty()) return

        // Copying "a" again drops its old entry, so it appears once at index 0 with a new time.
        clips.removeAll { it.text == text }
        clips.add(0, Clip(text, System.currentTimeMillis()))
        while (clips.size > CLIP_LIMIT) clips.removeAt(clips.lastIndex)
        save()
    }

    /**
     * While listening, this change also reaches capture, which moves the text to the front of the
     * history.
     */
    fun copy(c: Clip) =
        cm.setPrimaryClip(ClipData.newPlainText("Vanta Edge", c.text))

    fun delete(c: Clip) { clips.remove(c); save() }

    fun clear() { clips.clear(); save() }

    private fun save() {
        val arr = JSONArray()
        // The keys t and at match the ones the init block reads.
        for (c in clips) arr.put(JSONObject().put("t", c.text).put("at", c.time))
        prefs.edit().putString("history", arr.toString()).apply()
    }
}
