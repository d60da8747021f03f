// Stand-in for MapLibre's annotations, org.maplibre.android.annotations (maplibre android-sdk): the
// markers, icons, polylines and polygons the app puts on a map, with only the members the app's
// map code calls. They draw nothing; they keep what the app set (position, icon, title, points,
// colour) so a test can read it from the stand-in MapLibreMap. Built with the tests only, before
// the real library on the test class path.
package org.maplibre.android.annotations

import android.content.Context
import android.graphics.Bitmap
import org.maplibre.android.geometry.LatLng

abstract class Annotation

/** A marker as MapLibreMap.addMarker made it from its options. */
class Marker(options: BaseMarkerOptions<*, *>) : Annotation() {
    private var position: LatLng? = options.position
    private var icon: Icon? = options.icon
    private var title: String? = options.title

    fun getPosition(): LatLng? = position
    fun setPosition(position: LatLng?) { this.position = position }
    fun getIcon(): Icon? = icon
    fun setIcon(icon: Icon?) { this.icon = icon }
    fun getTitle(): String? = title
    fun setTitle(title: String?) { this.title = title }
}

abstract class BaseMarkerOptions<U : Marker, T : BaseMarkerOptions<U, T>> {
    internal var position: LatLng? = null
    internal var icon: Icon? = null
    internal var title: String? = null

    fun position(position: LatLng): T = getThis().also { this.position = position }
    fun icon(icon: Icon): T = getThis().also { this.icon = icon }
    fun title(title: String): T = getThis().also { this.title = title }
    abstract fun getThis(): T
    abstract fun getMarker(): U
}

class MarkerOptions : BaseMarkerOptions<Marker, MarkerOptions>() {
    override fun getThis(): MarkerOptions = this
    override fun getMarker(): Marker = Marker(this)
}

/** A marker image: the bitmap the app drew. */
class Icon internal constructor(private val bitmap: Bitmap) {
    fun getBitmap(): Bitmap = bitmap
}

class IconFactory private constructor() {
    fun fromBitmap(bitmap: Bitmap): Icon = Icon(bitmap)

    companion object {
        @JvmStatic
        fun getInstance(context: Context): IconFactory = IconFactory()
    }
}

abstract class BasePointCollection : Annotation() {
    private var points: List<LatLng> = emptyList()
    private var alpha = 1f

    fun getPoints(): List<LatLng> = points
    fun setPoints(points: List<LatLng>) { this.points = points.toList() }
    fun getAlpha(): Float = alpha
    fun setAlpha(alpha: Float) { this.alpha = alpha }
}

class Polyline internal constructor(options: PolylineOptions) : BasePointCollection() {
    private var color = options.getColor()
    private var width = options.getWidth()

    init {
        setPoints(options.getPoints())
        setAlpha(options.getAlpha())
    }

    fun getColor(): Int = color
    fun setColor(color: Int) { this.color = color }
    fun getWidth(): Float = width
    fun setWidth(width: Float) { this.width = width }
}

class PolylineOptions {
    private val points = mutableListOf<LatLng>()
    private var color = 0
    private var width = 1f
    private var alpha = 1f

    fun add(point: LatLng): PolylineOptions = apply { points += point }
    fun addAll(points: Iterable<LatLng>): PolylineOptions = apply { this.points += points }
    fun color(color: Int): PolylineOptions = apply { this.color = color }
    fun width(width: Float): PolylineOptions = apply { this.width = width }
    fun alpha(alpha: Float): PolylineOptions = apply { this.alpha = alpha }
    fun getPoints(): List<LatLng> = points
    fun getColor(): Int = color
    fun getWidth(): Float = width
    fun getAlpha(): Float = alpha
    fun getPolyline(): Polyline = Polyline(this)
}

class Polygon internal constructor(options: PolygonOptions) : BasePointCollection() {
    init {
        setPoints(options.getPoints())
    }
}

class PolygonOptions {
    private val points = mutableListOf<LatLng>()

    fun addAll(points: Iterable<LatLng>): PolygonOptions = apply { this.points += points }
    fun getPoints(): List<LatLng> = points
    fun getPolygon(): Polygon = Polygon(this)
}
