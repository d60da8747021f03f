/*
 * Keeps map polylines and heading arrows in step with a list of route descriptions by comparing it
 * with what was added before, keyed by route key. Each sync first drops keys that are no longer
 * wanted, then for each route removes, creates or updates a halo/core polyline pair and an arrow
 * marker. The maps here are the only record of what sits on the map, so every add or remove on the
 * map is mirrored in them. Arrow icons are cached and never evicted.
 */
package com.alririx.parent.ui.components

import android.content.Context
import kotlin.math.roundToInt
import org.maplibre.android.annotations.Icon
import org.maplibre.android.annotations.IconFactory
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.annotations.Polyline
import org.maplibre.android.annotations.PolylineOptions
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

// Polylines of the day routes and an arrow at the current point, turned
// in the direction of travel. The arrow is an icon marker with its own bearing.
internal class DayRouteRegistry {
    // key → pair of polylines (shadow + main)
    private class Line(val halo: Polyline, val core: Polyline)
    /**
     * Identity of an arrow bitmap: the same key means the same rendered icon, so it is both the
     * cache key in icons and, in arrowKeys, the record of what each marker currently shows.
     */
    private data class ArrowKey(val color: Int, val bucket: Int, val night: Boolean)

    private val lines = LinkedHashMap<String, Line>()
    private val arrows = LinkedHashMap<String, Marker>()
    private val arrowKeys = LinkedHashMap<String, ArrowKey>()
    private val icons = LinkedHashMap<ArrowKey, Icon>()

    /** Full reconcile: creates/updates polylines and arrows, removes extra ones. */
    fun sync(
        context: Context,
        map: MapLibreMap,
        routes: List<DayRouteDraw>,
        night: Boolean,
        iconFactory: IconFactory
    ) {
        /**
         * If routes repeats a key, only the last entry for that key is drawn.
         */
        val desired = routes.associateBy { it.key }

        (lines.keys - desired.keys).forEach { key ->
            lines.remove(key)?.let { map.removePolyline(it.halo); map.removePolyline(it.core) }
        }
        (arrows.keys - desired.keys).forEach { key ->
            arrows.remove(key)?.let { map.removeMarker(it) }
            arrowKeys.remove(key)
        }

        val density = context.resources.displayMetrics.density
        desired.forEach { (key, draw) ->
            val points = draw.points.map { LatLng(it.latitude, it.longitude) }
            val existing = lines[key]
            // A line needs at least two points, so a shorter route drops any existing pair; its
            // arrow is still handled below.
            if (points.size < 2) {
                existing?.let {
                    map.removePolyline(it.halo)
                    map.removePolyline(it.core)
                    lines.remove(key)
                }
            } else if (existing == null) {
                lines[key] = Line(
                    halo = map.addPolyline(
                        PolylineOptions().addAll(points).color(draw.color).width(7f * density).alpha(0.18f)
                    ),
                    core = map.addPolyline(
                        PolylineOptions().addAll(points).color(draw.color).width(3.2f * density).alpha(0.66f)
                    )
                )
            } else {
                // Existing polylines are updated in place rather than recreated; width and alpha
                // keep the values set at creation.
                existing.halo.setPoints(points); existing.halo.setColor(draw.color)
                existing.core.setPoints(points); existing.core.setColor(draw.color)
            }

            // arrow at the current point, turned in the direction of travel
            val head = draw.head
            // A null head removes only the arrow, and its recorded icon key too, so a later head
            // creates a fresh marker.
            if (head == null) {
                arrows.remove(key)?.let { map.removeMarker(it) }
                arrowKeys.remove(key)
            } else {
                // the angle is quantized to 10°: the icon is cached, and while the angle
                // bucket is unchanged the marker's icon is left alone
                val bearingBucket = (((draw.headBearing % 360f) + 360f) % 360f / 10f).roundToInt() % 36
                val iconKey = ArrowKey(draw.color, bearingBucket, night)
                val icon = icons.getOrPut(iconKey) {
                    iconFactory.fromBitmap(
                        routeArrowBitmap(context, draw.color, bearingBucket * 10f, night)
                    )
                }
                val position = LatLng(head.latitude, head.longitude)
                val marker = arrows[key]
                if (marker == null) {
                    arrows[key] = map.addMarker(MarkerOptions().position(position).icon(icon))
                    arrowKeys[key] = iconKey
                } else {
                    // Position and icon are reassigned only when they differ from the current
                    // state, so an unchanged marker is not touched.
                    if (marker.position != position) marker.position = position
                    if (arrowKeys[key] != iconKey) {
                        marker.icon = icon
                        arrowKeys[key] = iconKey
                    }
                }
            }
        }
    }
}
