package com.alririx.parent.ui

import com.alririx.parent.shared.model.Trip

/**
 * Defaults give an empty list with no cursor and hasMore false, while loading and loadingMore are
 * separate flags that can be set independently.
 */
data class TripsUiState(
    val childId: String? = null,
    val childName: String = "",
    val deviceId: String? = null,
    val trips: List<Trip> = emptyList(),

    // Selected period in days. Default 7.
    val periodDays: Int = 7,
    // Date range bounds; null until set.
    val from: String? = null,
    val to: String? = null,

    // In-flight flags scoped to this screen.
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val error: Boolean = false,
    val noDevice: Boolean = false,

    // Pagination cursor and whether more pages remain.
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
