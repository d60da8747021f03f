/*
 * Holds the screen state for a paged list of searches, combining the loaded events with the user's
 * filter inputs and deriving the remaining values from those fields each time they are read.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.SurveillanceSearch
import com.alririx.parent.shared.model.SurveillanceSearchesSummary
import com.alririx.parent.shared.model.filterSurveillanceSearches

data class SurveillanceSearchesUiState(
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val loadError: Boolean = false,
    val loadMoreError: Boolean = false,
    val enabled: Boolean = false,
    val sourceEnabled: Boolean = false,
    val permission: String = "unknown",
    val tier: String = "off",
    val retentionDays: Int = 90,
    val days: Int = 7,
    val total: Int = 0,
    val summary: SurveillanceSearchesSummary = SurveillanceSearchesSummary(),
    val events: List<SurveillanceSearch> = emptyList(),
    val query: String = "",
    val app: String = "",
    val keywordOnly: Boolean = false,
) {
    val permissionDenied: Boolean get() = permission == "denied"
    /**
     * Recomputed on every access from the loaded events and the three filter fields, so filtering
     * does not change total or hasMore.
     */
    val filteredEvents: List<SurveillanceSearch> get() = filterSurveillanceSearches(events, query, app, keywordOnly)
    /**
     * Compares the unfiltered loaded count to the total, so 50 loaded of 120 gives true even when
     * filters hide most rows.
     */
    val hasMore: Boolean get() = events.size < total
    /**
     * Query or app text made only of whitespace counts as no filter.
     */
    val hasFilters: Boolean get() = query.isNotBlank() || app.isNotBlank() || keywordOnly
    /** The apps of the loaded searches, for the app chips. */
    val availableApps: List<String> get() = events.map { it.app }.filter { it.isNotBlank() }.distinct().sorted()
}
