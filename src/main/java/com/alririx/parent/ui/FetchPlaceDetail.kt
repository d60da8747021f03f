package com.alririx.parent.ui

import com.alririx.parent.shared.model.Place

/**
 * Errors from the api call reach the caller unchanged.
 */
internal suspend fun ParentViewModel.fetchPlaceDetail(placeId: String): Place {
    return api.place(placeId)
}
