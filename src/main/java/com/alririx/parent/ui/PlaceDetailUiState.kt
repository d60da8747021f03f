package com.alririx.parent.ui

import com.alririx.parent.shared.model.Geofence
import com.alririx.parent.shared.model.GeofenceEvent

/** State of one place's own history screen. */
data class PlaceDetailUiState(
  val placeId: String? = null,
  /** The loaded place definition; null until it is loaded. */
  val place: Geofence? = null,
  val events: List<GeofenceEvent> = emptyList(),
  /** Initial load of the place itself. */
  val loading: Boolean = false,
  /** Place load failed. */
  val error: Boolean = false,
  /** First page of events is in flight. */
  val eventsLoading: Boolean = false,
  /** First page of events failed. */
  val eventsError: Boolean = false,
  val nextCursor: String? = null,
  val hasMore: Boolean = false,
  /** A "Load more" fetch is in flight. */
  val loadingMore: Boolean = false,
  /** A mark-read request is in flight. */
  val markingRead: Boolean = false
)
