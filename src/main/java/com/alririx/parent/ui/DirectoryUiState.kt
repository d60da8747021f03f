package com.alririx.parent.ui

import com.alririx.parent.shared.model.Place
import com.alririx.parent.shared.model.PlaceBounds
import com.alririx.parent.shared.model.PlaceMedia

/** State of the place directory (open/closed panel, pins, filters, search, detail). */
data class DirectoryUiState(
    val open: Boolean = false,

    // Map pins and the anchor point they were loaded for.
    val pins: List<Place> = emptyList(),
    val loadingPins: Boolean = false,
    val pinsError: Boolean = false,
    val pinsTotal: Int = 0,
    val anchorLatitude: Double? = null,
    val anchorLongitude: Double? = null,

    // Search filters.
    val query: String = "",
    val selectedCategories: Set<String> = emptySet(),

    // Per-category counts.
    val categoryCounts: Map<String, Int> = emptyMap(),
    val countsLoading: Boolean = false,
    val countsError: Boolean = false,

    // Per-category counts within the zone.
    val zoneCategoryCounts: Map<String, Int> = emptyMap(),
    val zoneCountsLoading: Boolean = false,
    val zoneCountsError: Boolean = false,

    // Zone search: bounds, results and fetch state.
    val bounds: PlaceBounds? = null,
    val results: List<Place> = emptyList(),
    val searching: Boolean = false,
    val searchError: Boolean = false,
    val searchDone: Boolean = false,
    // Total number of matches.
    val resultsTotal: Int = 0,
    // Page cursor for zone search.
    val resultsOffset: Int = 0,
    val hasMoreResults: Boolean = false,
    val loadingMore: Boolean = false,
    // Whether the search covered the whole country.
    val countrywide: Boolean = false,

    // Place detail.
    val detailOpen: Boolean = false,
    val selectedPlaceId: String? = null,
    val selectedPlace: Place? = null,
    val media: List<PlaceMedia> = emptyList(),
    val detailLoaded: Boolean = false,
    val loadingDetail: Boolean = false,
    val detailError: Boolean = false,
)
