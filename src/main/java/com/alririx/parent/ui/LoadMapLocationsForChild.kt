package com.alririx.parent.ui

internal suspend fun ParentViewModel.loadMapLocationsForChild(childId: String, deviceId: String) {
    // Suspends until the load for this child and device finishes.
    loadLatestIntoState(childId, deviceId)
}
