package com.alririx.parent.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import androidx.annotation.ColorInt

/** One point of a day's route, as the map draws it. */
data class DayRoutePoint(val latitude: Double, val longitude: Double)

/** One point of a child's trail on the map. */
internal data class MapTrailPoint(val latitude: Double, val longitude: Double)

// The marker bitmaps the map registries hand to MapLibre's IconFactory: plain round badges drawn
// with android.graphics, sized in dp.

private const val GOLD = 0xFFC78A1B.toInt()
private const val WHITE = 0xFFFFFFFF.toInt()
private const val INK = 0xFF2B2B2B.toInt()
private const val NIGHT_INK = 0xFF101418.toInt()

private fun Context.px(dp: Float): Float = dp * resources.displayMetrics.density

private fun badge(context: Context, sizeDp: Float, @ColorInt fill: Int, @ColorInt ring: Int, label: String?): Bitmap {
    val size = context.px(sizeDp).toInt().coerceAtLeast(8)
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val r = size / 2f
    paint.color = ring
    canvas.drawCircle(r, r, r, paint)
    paint.color = fill
    canvas.drawCircle(r, r, r * 0.8f, paint)
    if (!label.isNullOrEmpty()) {
        paint.color = WHITE
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.textSize = r * 0.9f
        canvas.drawText(label, r, r - (paint.descent() + paint.ascent()) / 2f, paint)
    }
    return bitmap
}

/** A child's pin: its initial on its colour, larger and ringed in gold when selected. */
internal fun markerBitmap(context: Context, name: String, @ColorInt color: Int, selected: Boolean): Bitmap =
    badge(context, if (selected) 46f else 38f, color, if (selected) GOLD else WHITE, name.take(1).uppercase())

/** A partner offer's pin, gold, ringed in ink when selected. */
internal fun offerPinBitmap(context: Context, selected: Boolean): Bitmap =
    badge(context, if (selected) 36f else 30f, GOLD, if (selected) INK else WHITE, "%")

/** A directory place's pin in its group's colour. */
internal fun directoryPlacePinBitmap(context: Context, pin: PlaceClusterPin, selected: Boolean): Bitmap =
    badge(context, if (selected) 34f else 26f, placeGroupColor(pin.group), if (selected) GOLD else WHITE, null)

/** A cluster of directory places with its count. */
internal fun placeClusterBitmap(context: Context, pin: PlaceClusterPin): Bitmap =
    badge(context, 36f, placeGroupColor(pin.group), WHITE, if (pin.count > 99) "99+" else pin.count.toString())

/** The arrow at the head of a day route, pointing along [bearing] (degrees clockwise from north). */
internal fun routeArrowBitmap(context: Context, @ColorInt color: Int, bearing: Float, night: Boolean): Bitmap {
    val size = context.px(24f).toInt().coerceAtLeast(8)
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val r = size / 2f
    paint.color = if (night) NIGHT_INK else WHITE
    canvas.drawCircle(r, r, r, paint)
    canvas.rotate(bearing, r, r)
    paint.color = color
    canvas.drawPath(Path().apply {
        moveTo(r, r * 0.25f)
        lineTo(r * 1.55f, r * 1.6f)
        lineTo(r, r * 1.3f)
        lineTo(r * 0.45f, r * 1.6f)
        close()
    }, paint)
    return bitmap
}

/** A child's badge on the day map at the scrubbed time; dimmed when the position is a gap. */
internal fun timeMarkerBitmap(context: Context, marker: DayTimeMarker, night: Boolean): Bitmap =
    badge(
        context,
        34f,
        if (marker.gap) (marker.color and 0x00FFFFFF) or 0x80000000.toInt() else marker.color,
        if (night) NIGHT_INK else WHITE,
        marker.name.take(1).uppercase(),
    )
