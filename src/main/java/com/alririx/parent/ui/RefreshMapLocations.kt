package com.alririx.parent.ui

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun ParentViewModel.refreshMapLocations(
    deviceIds: Map<String, String?>
) {
    coroutineScope {
        // Children with a null device id are skipped, and the others load concurrently.
        deviceIds.mapNotNull { (childId, deviceId) ->
            deviceId?.let { did ->
                async { loadMapLocationsForChild(childId, did) }
            }
        }.awaitAll()
    }
}
