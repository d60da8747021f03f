/*
 * Requests a child's current location and records progress in the per-child map-state flow. The
 * device id is resolved first, then a ten-second cooldown and a requesting flag are set before the
 * API call. Afterwards the latest location is reloaded several times.
 */
package com.alririx.parent.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun ParentViewModel.requestChildLocation(current: ChildMapState?, childId: String, now: Long) {
        // The device id comes from the given state, or is looked up by child id. If neither yields
        // one, the status becomes NO_DEVICE and nothing is sent.
        val deviceId = current?.deviceId ?: resolveDeviceIdById(childId)
        if (deviceId == null) {
            _mapStates.update { it + (childId to (it[childId] ?: ChildMapState()).copy(status = MapLocationStatus.NO_DEVICE)) }
            return
        }
        // The cooldown ends ten seconds ahead, e.g. now 1_000 gives 11_000.
        _mapStates.update {
            it + (childId to (it[childId] ?: ChildMapState()).copy(
                deviceId = deviceId,
                requesting = true,
                cooldownUntilMs = now + 10_000L
            ))
        }
        val sent = runCatching { api.requestLocation(childId, deviceId) }
        if (sent.isFailure) {
            _mapStates.update { state ->
                val previous = state[childId] ?: ChildMapState(deviceId = deviceId)
                // If the call fails, a previously known location keeps the status READY; otherwise
                // the status becomes ERROR.
                state + (childId to previous.copy(status = if (previous.location != null) MapLocationStatus.READY else MapLocationStatus.ERROR, requesting = false))
            }
            return
        }
        // Poll for the fresh location a few times after the request was sent.
        for (delayMillis in listOf(5_000L, 10_000L, 15_000L)) {
            // The delays add up, so the reloads run about 5, 15 and 30 seconds after sending.
            delay(delayMillis)
            loadLatestIntoState(childId, deviceId)
        }
        _mapStates.update { state -> state + (childId to (state[childId] ?: ChildMapState(deviceId = deviceId)).copy(requesting = false)) }
}
