/*
 * Immutable screen state for the call history view: load and paging flags, settings, fetched calls
 * and contacts, and active filters, with derived lists recomputed from them on each read.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.SurveillanceCall
import com.alririx.parent.shared.model.SurveillanceCallContact
import com.alririx.parent.shared.model.SurveillanceCallsSummary
import com.alririx.parent.shared.model.filterSurveillanceCallContacts
import com.alririx.parent.shared.model.filterSurveillanceCalls

data class SurveillanceCallsUiState(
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
    val summary: SurveillanceCallsSummary = SurveillanceCallsSummary(),
    val events: List<SurveillanceCall> = emptyList(),
    val contacts: List<SurveillanceCallContact> = emptyList(),
    val contactsTotal: Int = 0,
    val query: String = "",
    val type: String = "",
    val unknownOnly: Boolean = false,
    val minDurationSeconds: Int = 0,
    val clearing: Boolean = false,
    val clearError: ChildActionError? = null,
) {
    /**
     * Only the exact string "denied" counts; the default "unknown" reads as not denied.
     */
    val permissionDenied: Boolean get() = permission == "denied"
    /**
     * Recomputed on every access, so copying the state with a new filter value updates the list
     * directly.
     */
    val filteredEvents: List<SurveillanceCall>
        get() = filterSurveillanceCalls(events, query, type, unknownOnly, minDurationSeconds)
    val filteredContacts: List<SurveillanceCallContact>
        get() = filterSurveillanceCallContacts(contacts, query, unknownOnly)
    /**
     * Ignores filters: with 50 of 120 events loaded this is true even if the filtered list is
     * empty.
     */
    val hasMore: Boolean get() = events.size < total
    /**
     * Whitespace-only query or type does not count as an active filter.
     */
    val hasFilters: Boolean get() = query.isNotBlank() || type.isNotBlank() || unknownOnly || minDurationSeconds > 0
}
