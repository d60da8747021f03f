/*
 * Holds the trip-detail screen's state: which child, device and trip it shows, and its load and
 * error flags.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.Trip

/**
 * Every field has a default, so TripDetailUiState() is the empty state before anything has loaded.
 */
data class TripDetailUiState(
    val childId: String? = null,
    val deviceId: String? = null,
    val tripId: String? = null,
    val trip: Trip? = null,
    val loading: Boolean = false,
    val error: Boolean = false,
)
