/*
 * Thin view-model wrappers over the API for a device's latest location, its geofences and its
 * geofence summary.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.DeviceLocation
import com.alririx.parent.shared.model.Geofence
import com.alririx.parent.shared.model.GeofenceSummary

// Returns null if loading the latest location fails.
@Suppress("TooGenericExceptionCaught")
internal suspend fun ParentViewModel.loadLatestLocation(childId: String, deviceId: String): DeviceLocation? =
    runCatching { api.latestLocation(childId, deviceId) }.getOrNull()

/**
 * Errors here reach the caller, unlike loadLatestLocation, which turns them into null.
 */
internal suspend fun ParentViewModel.loadGeofences(childId: String, deviceId: String, includeDeleted: Boolean): List<Geofence> =
    api.geofences(childId, deviceId, includeDeleted)

/**
 * Failures also propagate here, so callers handle them themselves.
 */
internal suspend fun ParentViewModel.loadGeofenceSummary(childId: String, deviceId: String): GeofenceSummary =
    api.geofenceSummary(childId, deviceId)
