/*
 * Holds the immutable screen state for a paged list of keyword-hit alerts, along with flags for
 * loading, reviewing and clearing, and derives the visible list and filter choices from it. The
 * loaded events are narrowed by the five text filters through filterSurveillanceAlerts on every
 * read, and more pages exist while fewer events are loaded than total reports.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.SurveillanceKeywordHit
import com.alririx.parent.shared.model.SurveillanceKeywordHitSummary
import com.alririx.parent.shared.model.filterSurveillanceAlerts

data class SurveillanceAlertsUiState(
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val loadError: Boolean = false,
    val loadMoreError: Boolean = false,
    val enabled: Boolean = false,
    val sourceEnabled: Boolean = false,
    val tier: String = "off",
    val retentionDays: Int = 90,
    val days: Int = 7,
    val total: Int = 0,
    val summary: SurveillanceKeywordHitSummary = SurveillanceKeywordHitSummary(),
    val events: List<SurveillanceKeywordHit> = emptyList(),
    val query: String = "",
    val severity: String = "",
    val category: String = "",
    val sourceType: String = "",
    val reviewStatus: String = "",
    val reviewingId: String? = null,
    val reviewError: ChildActionError? = null,
    val clearing: Boolean = false,
    val clearError: ChildActionError? = null
) {
    /**
     * Recomputed on each access rather than cached, so repeated reads in one render rerun the
     * filter.
     */
    val filteredEvents: List<SurveillanceKeywordHit>
        get() = filterSurveillanceAlerts(events, query, severity, category, sourceType, reviewStatus)
    /**
     * With 50 of 120 loaded this is true; at 120 it turns false, and the defaults give false.
     */
    val hasMore: Boolean get() = events.size < total
    /**
     * Whitespace-only filters count as unset, matching isNotBlank.
     */
    val hasFilters: Boolean
        get() = query.isNotBlank() || severity.isNotBlank() || category.isNotBlank()
            || sourceType.isNotBlank() || reviewStatus.isNotBlank()
    /** Filter choices: the fixed severities, sources and statuses, and the categories of the loaded alerts. */
    val severityOptions: List<String> get() = listOf("critical", "warning", "info")
    /**
     * Built only from loaded events, so categories that appear only on unfetched pages show up
     * after more pages load; duplicates collapse and the order is alphabetical.
     */
    val categoryOptions: List<String> get() = events.map { it.category }.distinct().sorted()
    val sourceTypeOptions: List<String> get() = listOf("search", "sms", "notification", "web", "custom")
    val reviewStatusOptions: List<String> get() = listOf("new", "confirmed", "false_positive")
}
