/*
 * Keeps one badge marker per child on the map in step with the given list, keyed by childId. Ids
 * that are absent from the list are removed first. Each remaining entry is then created, moved, or
 * given a new icon when its badge key changed. Icons are cached under every value in the key and
 * are never evicted.
 */
package com.alririx.parent.ui.components

import android.content.Context
import org.maplibre.android.annotations.Icon
import org.maplibre.android.annotations.IconFactory
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/** Badge markers on the day map: creates, updates and removes extra ones. */
internal class DayTimeMarkerRegistry {
    private data class Key(
        val color: Int, val initial: String,
        val name: String, val gap: Boolean, val night: Boolean
    )
    private val markers = LinkedHashMap<String, Marker>()
    private val keys = LinkedHashMap<String, Key>()
    private val icons = LinkedHashMap<Key, Icon>()

    fun sync(
        context: Context,
        map: MapLibreMap,
        markers: List<DayTimeMarker>,
        iconFactory: IconFactory,
        night: Boolean
    ) {
        /**
         * The markers parameter shadows the field, so the stored markers are reached only through
         * this.markers.
         */
        val desiredIds = markers.map { it.childId }.toSet()
        (this.markers.keys - desiredIds).forEach { id ->
            this.markers.remove(id)?.let { map.removeMarker(it) }
            keys.remove(id)
        }
        markers.forEach { m ->
            val key = Key(m.color, m.name.take(1).uppercase(), m.name, m.gap, night)
            // Because the key holds the full name as well as the initial, a rename that keeps the
            // same first letter still builds and swaps in a new icon.
            val icon = icons.getOrPut(key) {
                iconFactory.fromBitmap(timeMarkerBitmap(context, m, night))
            }
            // If childIds repeat in the list, they share one marker, which ends up with the
            // position and icon of the last entry.
            val existing = this.markers[m.childId]
            val position = LatLng(m.latitude, m.longitude)
            if (existing == null) {
                this.markers[m.childId] = map.addMarker(MarkerOptions().position(position).icon(icon))
                keys[m.childId] = key
            } else {
                if (existing.position != position) existing.position = position
                // The icon is replaced only when the stored key differs, which avoids resetting an
                // identical bitmap on every sync.
                if (keys[m.childId] != key) {
                    existing.icon = icon
                    keys[m.childId] = key
                }
            }
        }
    }
}
