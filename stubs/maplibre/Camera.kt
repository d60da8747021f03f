// Stand-in for MapLibre's camera, org.maplibre.android.camera (maplibre android-sdk): the moves the
// app asks for, which the stand-in MapLibreMap applies at once (no animation) so a test can read
// the camera's target and zoom. Built with the tests only.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

class CameraPosition(@JvmField val target: LatLng?, @JvmField val zoom: Double, @JvmField val tilt: Double, @JvmField val bearing: Double) {
    companion object {
        @JvmField
        val DEFAULT = CameraPosition(LatLng(), 0.0, 0.0, 0.0)
    }
}

interface CameraUpdate {
    fun getCameraPosition(map: MapLibreMap): CameraPosition?
}

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Double): CameraUpdate = object : CameraUpdate {
        override fun getCameraPosition(map: MapLibreMap) = CameraPosition(latLng, zoom, 0.0, 0.0)
    }

    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate = object : CameraUpdate {
        override fun getCameraPosition(map: MapLibreMap) = CameraPosition(latLng, map.cameraPosition.zoom, 0.0, 0.0)
    }
}
