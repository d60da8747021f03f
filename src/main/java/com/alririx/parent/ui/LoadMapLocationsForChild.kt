package com.alririx.parent.ui

internal suspend fun ParentViewModel.loadMapLocationsForChild(childID: String, deviceID: String) {
    // Suspends until the load for this child and device finishes.
    loadLatestIntoState(childID, deviceID)
}
