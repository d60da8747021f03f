/*
 * Screen state for the child's notification surveillance view, holding load, clear and
 * settings-save progress beside the loaded events and the query, category and app filters. The
 * derived values are recomputed from events and filters on every read, so a copy with a new filter
 * is enough to change what is shown.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.SurveillanceEvent
import com.alririx.parent.shared.model.SurveillanceSettings
import com.alririx.parent.shared.model.filterSurveillanceEvents
import com.alririx.parent.shared.model.surveillanceApps

/** State of the child's Surveillance screen. */
data class SurveillanceUiState(
  val loading: Boolean = false,
  val loadError: Boolean = false,
  val enabled: Boolean = false,
  val tier: String = "off",
  val retentionDays: Int = 90,
  val events: List<SurveillanceEvent> = emptyList(),
  val settings: SurveillanceSettings? = null,
  val query: String = "",
  val category: String = "",
  val app: String = "",
  val clearing: Boolean = false,
  val clearError: ChildActionError? = null,
  val settingsSaving: Boolean = false,
  val settingsError: ChildActionError? = null,
) {
  /**
   * Recomputed on each access from the current query, category and app, so no filtered copy can go
   * stale.
   */
  val filteredEvents: List<SurveillanceEvent>
    get() = filterSurveillanceEvents(events, query, category, app)

  val apps: List<String>
    get() = surveillanceApps(events)

  /** Categories from the settings or, if there are none, the defaults. */
  val categoryOptions: List<String>
    get() = settings?.categories?.takeIf { it.isNotEmpty() } ?: DEFAULT_SURVEILLANCE_CATEGORIES

  /**
   * False while settings are null, for example before they have loaded.
   */
  val hasActiveModule: Boolean
    get() = settings?.hasActiveModule == true
}

/** Notification categories offered when the settings name none. */
val DEFAULT_SURVEILLANCE_CATEGORIES = listOf("message", "call", "email", "media", "finance", "promo", "system", "other")
