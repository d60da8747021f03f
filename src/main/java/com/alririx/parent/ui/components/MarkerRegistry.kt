package com.alririx.parent.ui.components

import android.content.Context
import org.maplibre.android.annotations.Icon
import org.maplibre.android.annotations.IconFactory
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/**
 * Imperative registry that reconciles [pins] onto a [MapLibreMap] without clearing the
 * existing markers: markers of children no longer pinned are removed (dropping their
 * `markerToChild` mapping first), new ones are added and existing ones are moved and
 * given their current icon.
 */
internal class MarkerRegistry {
    private val markers = mutableMapOf<String, Marker>()
    private val markerToChild = mutableMapOf<Marker, String>()
    private val icons = mutableMapOf<String, Icon>()

    fun sync(context: Context, map: MapLibreMap, pins: List<MapPin>, iconFactory: IconFactory) {
        val active = pins.map { it.childId }.toSet()
        markers.keys.filterNot(active::contains).forEach { childId ->
            markers.remove(childId)?.let { stale ->
                markerToChild.remove(stale)
                map.removeMarker(stale)
            }
        }
        pins.forEach { pin ->
            val key = "${pin.childId}-${pin.name}-${pin.color}-${pin.selected}"
            val icon = icons.getOrPut(key) { iconFactory.fromBitmap(markerBitmap(context, pin.name, pin.color, pin.selected)) }
            val marker = markers[pin.childId]
            if (marker == null) {
                val created = map.addMarker(MarkerOptions().position(LatLng(pin.latitude, pin.longitude)).icon(icon))
                markers[pin.childId] = created
                markerToChild[created] = pin.childId
            } else {
                marker.position = LatLng(pin.latitude, pin.longitude)
                marker.icon = icon
                markerToChild[marker] = pin.childId
            }
        }
    }

    fun childFor(marker: Marker): String? = markerToChild[marker]
}
