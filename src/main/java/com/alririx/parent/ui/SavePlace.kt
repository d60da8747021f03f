/*
 * Saves a geofence place through the API and records saving, saved or error flags in the places
 * state. On success it reloads the child's places.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.GeofenceDraft
import kotlinx.coroutines.flow.update

internal suspend fun ParentViewModel.savePlace(
        placeId: String?,
        childId: String,
        deviceId: String,
        draft: GeofenceDraft
    ) {
        // Any exception from the API call ends in formError instead of propagating.
        runCatching {
            // A null placeId creates a new geofence; otherwise the existing one is updated.
            if (placeId == null) api.createGeofence(childId, deviceId, draft) else api.updateGeofence(childId, deviceId, placeId, draft)
        }.onSuccess { geofence ->
            _places.update { state -> state.copy(formSaving = false, formSaved = true, formError = false) }
            loadPlaces(childId)
            // The detail view is reopened only if it currently shows this place, so its contents
            // refresh.
            if (placeId != null && _placeDetail.value.placeId == placeId) openPlaceDetail(placeId)
        }.onFailure { _places.update { state -> state.copy(formSaving = false, formError = true) } }
    }
