/*
 * Keeps one marker per offer id across repeated sync calls, so the map follows a fresh offer list.
 * Each sync removes markers for ids that are gone before it adds or updates the rest. The four
 * maps are kept in step, so offerIdFor can resolve a tapped marker.
 */
package com.alririx.parent.ui.components

import android.content.Context
import org.maplibre.android.annotations.Icon
import org.maplibre.android.annotations.IconFactory
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/**
 * Imperative registry that reconciles offer [pins] onto a [MapLibreMap]. Removal clears
 * the `markerToOffer` mapping before calling removeMarker; existing markers are only
 * moved or re-iconed when their position or icon key changed.
 */
internal class OfferPinRegistry {
    private val markers = mutableMapOf<String, Marker>()
    private val markerToOffer = mutableMapOf<Marker, String>()
    /**
     * Holds the last icon key applied per offer id, and is compared to skip repeated icon updates.
     */
    private val keys = mutableMapOf<String, String>()
    /**
     * Icons are cached by key; the key has two selection states, so each offer holds at most two.
     */
    private val icons = mutableMapOf<String, Icon>()

    fun sync(
        context: Context,
        map: MapLibreMap,
        pins: List<OfferPin>,
        selectedOfferId: String?,
        iconFactory: IconFactory
    ) {
        val active = pins.map { it.offerId }.toSet()
        markers.keys.filterNot(active::contains).forEach { offerId ->
            markers.remove(offerId)?.let { stale ->
                markerToOffer.remove(stale)
                // Dropping the key lets an offer that comes back start fresh with a newly added
                // marker.
                keys.remove(offerId)
                map.removeMarker(stale)
            }
        }
        pins.forEach { pin ->
            val selected = pin.offerId == selectedOfferId
            // The key changes only when selection flips; for example, "o1-false" to "o1-true"
            // gives o1 a new icon.
            val key = "${pin.offerId}-$selected"
            val icon = icons.getOrPut(key) { iconFactory.fromBitmap(offerPinBitmap(context, selected)) }
            val position = LatLng(pin.latitude, pin.longitude)
            val existing = markers[pin.offerId]
            if (existing == null) {
                val created = map.addMarker(MarkerOptions().position(position).icon(icon))
                created.title = pin.title
                markers[pin.offerId] = created
                markerToOffer[created] = pin.offerId
                keys[pin.offerId] = key
            } else {
                if (existing.position != position) existing.position = position
                if (keys[pin.offerId] != key) {
                    existing.icon = icon
                    keys[pin.offerId] = key
                }
                markerToOffer[existing] = pin.offerId
            }
        }
    }

    /**
     * Returns null for markers not created here or already removed.
     */
    fun offerIdFor(marker: Marker): String? = markerToOffer[marker]
}
