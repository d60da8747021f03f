/*
 * Starts the places, summary and latest-location fetches for one child and device at the same time
 * and returns their results together. Because they run inside coroutineScope, a failure in any
 * fetch cancels the other two and is rethrown to the caller.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.DeviceLocation
import com.alririx.parent.shared.model.Geofence
import com.alririx.parent.shared.model.GeofenceSummary
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun loadPlacesResult(
    placesFetch: suspend (String, String, Boolean) -> List<Geofence>,
    summaryFetch: suspend (String, String) -> GeofenceSummary,
    latestFetch: suspend (String, String) -> DeviceLocation,
    childId: String,
    deviceId: String,
    includeDeleted: Boolean
): Triple<List<Geofence>, GeofenceSummary, DeviceLocation> = coroutineScope {
    val placesDeferred = async { placesFetch.invoke(childId, deviceId, includeDeleted) }
    val summaryDeferred = async { summaryFetch.invoke(childId, deviceId) }
    val latestDeferred = async { latestFetch.invoke(childId, deviceId) }
    // All three fetches are already running, so awaiting them in this order does not make them run
    // one after another.
    Triple(placesDeferred.await(), summaryDeferred.await(), latestDeferred.await())
}
