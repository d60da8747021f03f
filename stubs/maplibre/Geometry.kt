// Stand-in for MapLibre's LatLng, org.maplibre.android.geometry (maplibre android-sdk): a plain
// coordinate pair, equal by value as the real one. Built with the tests only.
package org.maplibre.android.geometry

class LatLng(private var latitude: Double, private var longitude: Double) {
    constructor() : this(0.0, 0.0)

    fun getLatitude(): Double = latitude
    fun setLatitude(latitude: Double) { this.latitude = latitude }
    fun getLongitude(): Double = longitude
    fun setLongitude(longitude: Double) { this.longitude = longitude }

    override fun equals(other: Any?): Boolean = other is LatLng && other.latitude == latitude && other.longitude == longitude
    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()
    override fun toString(): String = "LatLng [latitude=$latitude, longitude=$longitude]"
}
