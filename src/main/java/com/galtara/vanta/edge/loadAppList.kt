package com.galtara.vanta.edge

import kotlinx.coroutines.CoroutineScope

/** Loads the all-apps list. */
internal fun loadAppList(service: EdgeService): suspend CoroutineScope.() -> List<AppEntry> =
    { service.apps.all() }
