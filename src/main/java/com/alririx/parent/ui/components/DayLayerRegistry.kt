/*
 * Records each polyline, polygon and marker added for a day so that clear can remove them all from
 * the given map and then empty its lists for the next set.
 */
package com.alririx.parent.ui.components

import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.Polygon
import org.maplibre.android.annotations.Polyline
import org.maplibre.android.maps.MapLibreMap

/** Tracks the maplibre overlays drawn for a day so they can be cleared in one pass. */
internal class DayLayerRegistry {
    private val polylines = mutableListOf<Polyline>()
    private val polygons = mutableListOf<Polygon>()
    private val markers = mutableListOf<Marker>()

    fun clear(map: MapLibreMap) {
        polylines.forEach { map.removePolyline(it) }
        polygons.forEach { map.removePolygon(it) }
        markers.forEach { map.removeMarker(it) }
        // The lists are emptied only after every overlay is removed, so a second clear has nothing
        // left to remove.
        polylines.clear()
        polygons.clear()
        markers.clear()
    }

    fun addPolyline(polyline: Polyline) { polylines.add(polyline) }
    fun addPolygon(polygon: Polygon) { polygons.add(polygon) }
    fun addMarker(marker: Marker) { markers.add(marker) }
}
