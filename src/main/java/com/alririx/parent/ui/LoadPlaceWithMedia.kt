package com.alririx.parent.ui

import com.alririx.parent.shared.model.Place
import com.alririx.parent.shared.model.PlaceMedia
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun ParentViewModel.loadPlaceWithMedia(placeId: String): Pair<Place, List<PlaceMedia>> =
    coroutineScope {
        // Both requests run in parallel. If either fails, the scope cancels the other and
        // rethrows.
        val placeDeferred = async { fetchPlaceDetail(placeId) }
        val mediaDeferred = async { fetchPlaceMedia(placeId) }
        placeDeferred.await() to mediaDeferred.await()
    }
