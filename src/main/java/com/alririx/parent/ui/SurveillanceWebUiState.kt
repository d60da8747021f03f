/*
 * Screen state for the child's paged web history, with first load and load-more tracked by
 * separate progress and error flags.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.SurveillanceWebEvent
import com.alririx.parent.shared.model.filterSurveillanceWeb

data class SurveillanceWebUiState(
  val loading: Boolean = false,
  val loadingMore: Boolean = false,
  val loadError: Boolean = false,
  val loadMoreError: Boolean = false,
  val enabled: Boolean = false,
  val retentionDays: Int = 30,
  val days: Int = 7,
  val total: Int = 0,
  val events: List<SurveillanceWebEvent> = emptyList(),
  val query: String = "",
  val kind: String = "",
) {
  val filteredEvents: List<SurveillanceWebEvent> get() = filterSurveillanceWeb(events, query, kind)
  /**
   * Paging goes on while fewer events are loaded than the reported total; 50 loaded of 120 gives
   * true.
   */
  val hasMore: Boolean get() = events.size < total
  val hasFilters: Boolean get() = query.isNotBlank() || kind.isNotBlank()
  val searchCount: Int get() = events.count { it.isSearch }
  /**
   * Every event that is not a search counts as a page: 10 events with 3 searches gives 7.
   */
  val pageCount: Int get() = events.size - searchCount
}
