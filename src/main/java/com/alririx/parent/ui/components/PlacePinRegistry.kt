package com.alririx.parent.ui.components

import android.content.Context
import org.maplibre.android.annotations.Icon
import org.maplibre.android.annotations.IconFactory
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/**
 * Keyed sync of the place directory pins: markers are reused across zooms (the position
 * changes, the [Marker] does not), and icons are cached by style key so bitmaps are not redrawn.
 */
internal class PlacePinRegistry {

    private val markers = LinkedHashMap<String, Marker>()
    private val markerToPlace = LinkedHashMap<Marker, String>() // single pins → place_id
    private val markerToCluster = LinkedHashMap<Marker, PlaceClusterPin>()
    private val keys = LinkedHashMap<String, String>()          // clusterKey → last style
    private val icons = LinkedHashMap<String, Icon>()

    fun sync(
        context: Context,
        map: MapLibreMap,
        pins: List<PlaceClusterPin>,
        selectedPlaceId: String?,
        iconFactory: IconFactory,
    ) {
        val wantedKeys = pins.map { it.key }.toSet()
        // Markers whose keys are no longer wanted are dropped from every lookup and from the map,
        // with their cached icons.
        val stale = markers.keys.filter { it !in wantedKeys }
        for (key in stale) {
            val m = markers.remove(key) ?: continue
            markerToPlace.remove(m)
            markerToCluster.remove(m)
            keys.remove(key)?.let(icons::remove)
            map.removeMarker(m)
        }
        for (pin in pins) {
            // Only a single pin can be selected. Cluster pins have no placeId, so selected is
            // false for them.
            val selected = pin.placeId != null && pin.placeId == selectedPlaceId
            // selected counts only for a single pin; a cluster does not depend on it.
            val stableStyle = "${pin.key}|${pin.group.slug}|${pin.category}|${pin.subclass}|$selected|${pin.count}"
            // The style key includes pin.key and count, so each pin gets its own cached bitmap. It
            // is reused across syncs while nothing in the key changes.
            val icon = icons.getOrPut(stableStyle) {
                iconFactory.fromBitmap(
                    if (pin.isSingle) directoryPlacePinBitmap(context, pin, selected)
                    else placeClusterBitmap(context, pin)
                )
            }
            val position = LatLng(pin.latitude, pin.longitude)
            val existing = markers[pin.key]
            if (existing == null) {
                val m = map.addMarker(MarkerOptions().position(position).icon(icon))
                m.title = pin.name
                markers[pin.key] = m
                keys[pin.key] = stableStyle
                bind(m, pin)
            } else {
                // Position and icon are written only when they differ, so an unchanged pin costs
                // no marker update.
                if (existing.position != position) existing.position = position
                if (keys[pin.key] != stableStyle) {
                    existing.icon = icon
                    keys[pin.key]?.let(icons::remove)
                    keys[pin.key] = stableStyle
                }
                bind(existing, pin)
            }
        }
    }

    /**
     * Keeps each marker in exactly one lookup: markerToPlace when the pin has a placeId,
     * markerToCluster otherwise.
     */
    private fun bind(marker: Marker, pin: PlaceClusterPin) {
        val placeId = pin.placeId
        if (placeId != null) {
            markerToCluster.remove(marker)
            markerToPlace[marker] = placeId
        } else {
            markerToPlace.remove(marker)
            markerToCluster[marker] = pin
        }
    }

    fun placeIdFor(marker: Marker): String? = markerToPlace[marker]
    fun clusterFor(marker: Marker): PlaceClusterPin? = markerToCluster[marker]
}
