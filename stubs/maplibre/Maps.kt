// Stand-in for MapLibre's map view and map, org.maplibre.android.maps (maplibre android-sdk), whose
// renderer is native and can't run on this host. MapView is an empty FrameLayout that hands its
// MapLibreMap over at once; the map keeps the style, markers, polylines, polygons and camera the app
// sets (only the members the app's map code calls), and lets a test read them and tap a marker.
// Built with the tests only, before the real library on the test class path.
package org.maplibre.android.maps

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.annotations.Polygon
import org.maplibre.android.annotations.PolygonOptions
import org.maplibre.android.annotations.Polyline
import org.maplibre.android.annotations.PolylineOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

open class MapView(context: Context) : FrameLayout(context) {
    /** The map this view shows (a test reads it). */
    val map = MapLibreMap()

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
}

class MapLibreMap internal constructor() {
    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    /** What the app put on the map, for a test to read. */
    var styleUri: String? = null
        private set
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    val polygons = mutableListOf<Polygon>()
    private var camera = CameraPosition.DEFAULT
    private var markerClick: OnMarkerClickListener? = null

    fun setStyle(uri: String) { styleUri = uri }
    val cameraPosition: CameraPosition get() = camera
    fun moveCamera(update: CameraUpdate) { update.getCameraPosition(this)?.let { camera = it } }
    fun animateCamera(update: CameraUpdate) = moveCamera(update)
    fun addMarker(options: MarkerOptions): Marker = options.getMarker().also { markers += it }
    fun removeMarker(marker: Marker) { markers.remove(marker) }
    fun addPolyline(options: PolylineOptions): Polyline = options.getPolyline().also { polylines += it }
    fun removePolyline(polyline: Polyline) { polylines.remove(polyline) }
    fun addPolygon(options: PolygonOptions): Polygon = options.getPolygon().also { polygons += it }
    fun removePolygon(polygon: Polygon) { polygons.remove(polygon) }
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClick = listener }

    /** Taps the marker, as a finger on the map would. */
    fun tap(marker: Marker): Boolean = markerClick?.onMarkerClick(marker) ?: false
}
