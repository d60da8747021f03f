/*
 * Fetches surveillance settings and events concurrently and returns them as a settings-to-events
 * Pair; if either call fails, the scope cancels the other and rethrows.
 */
package com.alririx.parent.ui

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun ParentViewModel.loadSurveillanceResult(childId: String, deviceId: String) = coroutineScope {
    val settingsDeferred = async { api.surveillanceSettings(childId, deviceId) }
    val eventsDeferred = async { api.surveillanceEvents(childId, deviceId) }
    settingsDeferred.await() to eventsDeferred.await()
}
