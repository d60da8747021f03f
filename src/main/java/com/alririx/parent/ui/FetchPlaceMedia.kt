package com.alririx.parent.ui

import com.alririx.parent.shared.model.PlaceMedia

/**
 * Errors from the api call propagate, with no fallback to an empty list.
 */
internal suspend fun ParentViewModel.fetchPlaceMedia(placeId: String): List<PlaceMedia> {
    return api.placeMedia(placeId)
}
