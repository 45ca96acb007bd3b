/*
 * Fills a produced state with the app entry for a component, looked up off the main thread.
 */
package com.galtara.vanta.edge

import android.content.ComponentName
import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Resolves the [AppEntry] for [component], or null when there is no component. */
internal suspend fun ProduceStateScope<AppEntry?>.loadAppEntry(
    service: EdgeService,
    component: ComponentName?,
) {
    // A null component sets value to null without any lookup.
    value = component?.let { c -> withContext(Dispatchers.Default) { service.apps.entry(c) } }
}
