package com.alririx.parent.ui

import com.alririx.parent.shared.model.DeviceLocation
import com.alririx.parent.shared.model.Geofence
import com.alririx.parent.shared.model.GeofenceState
import com.alririx.parent.shared.model.GeofenceSummary

/**
 * State of the places screen for one child. insidePlace is recomputed from places on every read. A
 * place with no radius ranks after any place that has one, ties go to the earlier place, and it is
 * null when none qualifies.
 */
data class PlacesUiState(
  val childId: String? = null,
  val childName: String = "",
  val deviceId: String? = null,
  val places: List<Geofence> = emptyList(),
  val summary: GeofenceSummary? = null,
  val lastLocation: DeviceLocation? = null,
  val includeDeleted: Boolean = false,
  val loading: Boolean = false,
  /** Places/summary load failed. */
  val error: Boolean = false,
  /** The child has no devices at all. */
  val noDevice: Boolean = false,
  val formSaving: Boolean = false,
  val formError: Boolean = false,
  val formSaved: Boolean = false,
  val actionError: Boolean = false,
  val busyPlaceId: String? = null
) {
  /**
   * Which place the child is currently inside, if any — the most specific (smallest-radius) one.
   */
  val insidePlace: Geofence?
    get() = places
      .filter { !it.isDeleted && it.isActive && it.stateValue == GeofenceState.INSIDE }
      .minByOrNull { it.radiusM ?: Int.MAX_VALUE }
}
