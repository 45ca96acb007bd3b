/*
 * Keeps PIN_SLOTS nullable app component slots in an observable list that is loaded once from the
 * "pins" preferences. set updates the list and the stored value together.
 */
package com.galtara.vanta.edge

import android.content.ComponentName
import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/** App pins for the edge panel, persisted in shared preferences. */
class PinStore(context: Context) {
    private val prefs = context.getSharedPreferences("pins", Context.MODE_PRIVATE)
    /**
     * Key slot_i holds a flattened ComponentName. A missing key or an unparsable string gives
     * null, so the list always has PIN_SLOTS entries.
     */
    val slots: SnapshotStateList<ComponentName?> = mutableStateListOf<ComponentName?>().apply {
        repeat(PIN_SLOTS) { i ->
            add(prefs.getString("slot_$i", null)?.let { ComponentName.unflattenFromString(it) })
        }
    }

    /**
     * slot must lie in 0 until PIN_SLOTS, otherwise the list write throws before the preferences
     * change. Passing null removes the key.
     */
    fun set(slot: Int, cn: ComponentName?) {
        slots[slot] = cn
        prefs.edit().also {
            if (cn == null) it.remove("slot_$slot") else it.putString("slot_$slot", cn.flattenToString())
        }.apply()
    }
}
