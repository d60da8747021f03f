package com.alririx.parent.ui.components

import com.alririx.parent.shared.model.DaySummaryTrip
import kotlin.math.hypot

fun DayLayerVisibility.toggle(layer: DayLayer): DayLayerVisibility = when (layer) {
    DayLayer.TRIPS -> copy(trips = !trips)
    DayLayer.STOPS -> copy(stops = !stops)
    DayLayer.PLACES -> copy(places = !places)
    DayLayer.PERIMETERS -> copy(perimeters = !perimeters)
    DayLayer.OFFERS -> copy(offers = !offers)
}

/**
 * The day's GPS path for one trip, as ordered [lat, lng] pairs. Guards
 * malformed coordinates (drops entries with fewer than two values) and closes
 * the gap when the recorded polyline stops short of the trip's end point.
 */
fun dayTripPoints(trip: DaySummaryTrip): List<Pair<Double, Double>> {
    val points = trip.polyline
        .mapNotNull { pair -> if (pair.size >= 2) pair[0] to pair[1] else null }
        .toMutableList()
        // No recorded polyline: fall back to the start point so the trip
        // still has a path to draw.
        if (points.isEmpty()) {
            points.add(trip.startLatitude to trip.startLongitude)
        }
        val endLatitude = trip.endLatitude
        val endLongitude = trip.endLongitude
    if (endLatitude != null && endLongitude != null) {
        // Never empty here because of the start-point fallback, so last() cannot throw.
        val last = points.last()
        // The end is added only when it differs from the last point, avoiding a zero-length tail.
        if (last.first != endLatitude || last.second != endLongitude) {
            points.add(endLatitude to endLongitude)
        }
    }
    return points
}

internal fun dayDistance(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
    val dLat = b.first - a.first
    // scale longitude by cos(mid-lat) so longitude degrees are comparable.
    val meanLatRad = Math.toRadians((a.first + b.first) / 2.0)
    // At 60° latitude cos is 0.5, so a longitude degree counts half. The result stays in degrees
    // and only compares lengths.
    val dLng = (b.second - a.second) * Math.cos(meanLatRad)
    return hypot(dLat, dLng)
}
