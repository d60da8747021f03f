package com.alririx.parent.ui.components

import com.alririx.parent.shared.model.Place
import com.alririx.parent.shared.model.PlaceCategoryGroup
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

fun Place.toPlacePin(): PlacePin = PlacePin(
    placeId = id,
    name = name,
    latitude = latitude,
    longitude = longitude,
    category = category,
    subclass = subclass,
    isVerified = isVerified,
)

internal const val PLACE_CLUSTER_CELL_PX = 76.0

/** From this zoom on, pins are not clustered. */
internal const val PLACE_CLUSTER_MAX_ZOOM = 15.0

/**
 * Clustering of the place directory pins: points are laid on a grid in Mercator pixels at the
 * given zoom, so clusters merge and split along with the map.
 */
internal fun clusterPlacePins(
    pins: List<PlacePin>,
    zoom: Double,
    cellPx: Double = PLACE_CLUSTER_CELL_PX,
    selectedPlaceId: String? = null,
): List<PlaceClusterPin> {
    if (pins.isEmpty()) return emptyList()
    // The selected pin is not clustered: otherwise the tapped place could "vanish into a number" nearby.
    val selected = selectedPlaceId?.let { id -> pins.firstOrNull { it.placeId == id } }
    val rest = if (selected != null) pins.filterNot { it.placeId == selected.placeId } else pins

    // At the maximum zoom and with a single pin no clustering is needed.
    if (zoom >= PLACE_CLUSTER_MAX_ZOOM || pins.size == 1) return withSelected(selected, rest.map { it.toSingleCluster() })

    // Zoom is clamped to 0..22. At zoom 10 the world is 256 × 2^10 = 262144 px wide, so 76 px
    // cells give about 3450 columns.
    val safeZoom = zoom.coerceIn(0.0, 22.0)
    val worldSize = 256.0 * 2.0.pow(safeZoom)
    // Cell sizes below 16 px are raised to 16.
    val cell = cellPx.coerceAtLeast(16.0)

    val cells = LinkedHashMap<Pair<Long, Long>, MutableList<PlacePin>>()
    for (pin in rest) {
        val px = ((pin.longitude + 180.0) / 360.0).coerceIn(0.0, 1.0) * worldSize
        // Latitude is clamped to the Web Mercator limit. y is 0 at the north edge and worldSize/2
        // at the equator.
        val rad = pin.latitude.coerceIn(-85.05112878, 85.05112878) * PI / 180.0
        val py = (1.0 - ln(tan(rad) + 1.0 / cos(rad)) / PI) / 2.0 * worldSize
        val key = floor(px / cell).toLong() to floor(py / cell).toLong()
        cells.getOrPut(key) { mutableListOf() }.add(pin)
    }

    // A lone point in a cell keeps the "p:" key it has at high zoom, so the registry reuses its
    // marker. Clusters use "c:" keys built from cell indices, which change with zoom.
    val result = cells.map { (cellKey, items) ->
        if (items.size == 1) {
            items.first().toSingleCluster()
        } else {
            // The cluster's dominant group.
            val dominant = items.groupingBy { it.group }.eachCount()
                .maxByOrNull { it.value }?.key ?: PlaceCategoryGroup.OTHER
            PlaceClusterPin(
                key = "c:${cellKey.first}:${cellKey.second}",
                latitude = items.map { it.latitude }.average(),
                longitude = items.map { it.longitude }.average(),
                count = items.size,
                category = dominant.slug,
                south = items.minOf { it.latitude },
                west = items.minOf { it.longitude },
                north = items.maxOf { it.latitude },
                east = items.maxOf { it.longitude },
            )
        }
    }
    return withSelected(selected, result)
}

private fun withSelected(selected: PlacePin?, clusters: List<PlaceClusterPin>): List<PlaceClusterPin> =
    if (selected == null) clusters else clusters + selected.toSingleCluster()

/** Wraps a single pin for rendering/tapping; `place_id` marks the marker as a single pin. */
private fun PlacePin.toSingleCluster(): PlaceClusterPin = PlaceClusterPin(
    key = "p:$placeId",
    latitude = latitude,
    longitude = longitude,
    count = 1,
    category = category,
    subclass = subclass,
    placeId = placeId,
    name = name,
    isVerified = isVerified,
)

/** Colour of a place group. */
internal fun placeGroupColor(group: PlaceCategoryGroup): Int = when (group) {
    PlaceCategoryGroup.ALL -> 0xFF5B6B7C.toInt()
    PlaceCategoryGroup.FOOD -> 0xFFE07A3F.toInt()
    PlaceCategoryGroup.SHOPPING -> 0xFF7A5AF8.toInt()
    PlaceCategoryGroup.HEALTH -> 0xFFE05252.toInt()
    PlaceCategoryGroup.EDUCATION -> 0xFF3E7BFA.toInt()
    PlaceCategoryGroup.LEISURE -> 0xFF2F9E6B.toInt()
    PlaceCategoryGroup.HOTEL -> 0xFFB8860B.toInt()
    PlaceCategoryGroup.SERVICES -> 0xFF3F8F9E.toInt()
    PlaceCategoryGroup.OTHER -> 0xFF6B7280.toInt()
}
