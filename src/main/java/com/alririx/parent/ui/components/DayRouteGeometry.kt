/*
 * Reveals an ordered [lat, lng] path by fraction of its length. The constructor builds a
 * running-distance table once with dayDistance. pointAt, bearingAt and pointsUpTo each clamp a
 * fraction to 0..1, scale it by total, find the segment holding that distance, and interpolate or
 * measure within it.
 */
package com.alririx.parent.ui.components

/**
 * The complete reveal geometry for one route. Precomputes the cumulative
 * distance once and binary-searches it for each fraction.
 */
class DayRouteGeometry(val points: List<Pair<Double, Double>>) {
    /**
     * cumulative[i] is the path length from points[0] to points[i]; index 0 stays 0.0 and the
     * values never decrease, which the binary searches need.
     */
    private val cumulative = DoubleArray(points.size)
    val total: Double

    init {
        var acc = 0.0
        for (i in 1 until points.size) {
            acc += dayDistance(points[i - 1], points[i])
            cumulative[i] = acc
        }
        total = acc
    }

    fun pointAt(fraction: Double): Pair<Double, Double>? {
        if (points.isEmpty()) return null
        if (points.size == 1 || total <= 0.0) return points.first()
        val target = fraction.coerceIn(0.0, 1.0) * total
        // On a miss binarySearch returns -(insertion point)-1, so -it-1 is the first entry past
        // target. Example: cumulative [0, 2, 5] and fraction 0.6 give target 3, index 2 and t =
        // 1/3.
        val index = cumulative.binarySearch(target).let { if (it >= 0) it else -it - 1 }.coerceIn(1, points.lastIndex)
        val prev = cumulative[index - 1]
        val segment = cumulative[index] - prev
        val t = if (segment <= 0.0) 0.0 else (target - prev) / segment
        val a = points[index - 1]
        val b = points[index]
        return (a.first + (b.first - a.first) * t) to (a.second + (b.second - a.second) * t)
    }

    /** Heading of the moving head along the path. */
    fun bearingAt(fraction: Double): Float {
        if (points.size < 2 || total <= 0.0) return 0f
        val target = fraction.coerceIn(0.0, 1.0) * total
        val index = cumulative.binarySearch(target).let { if (it >= 0) it else -it - 1 }.coerceIn(1, points.lastIndex)
        val a = points[index - 1]
        val b = points[index]
        val dLat = b.first - a.first
        // Longitude is scaled by the cosine of the segment's start latitude, and atan2(dLng, dLat)
        // gives degrees clockwise from north.
        val dLng = (b.second - a.second) * Math.cos(Math.toRadians(a.first))
        return Math.toDegrees(Math.atan2(dLng, dLat)).toFloat()
    }

    fun pointsUpTo(fraction: Double): List<Pair<Double, Double>> {
        if (points.isEmpty()) return emptyList()
        if (points.size == 1) return listOf(points.first(), points.first())
        val f = fraction.coerceIn(0.0, 1.0)
        val head = points.first()
        // A zero fraction or a zero-length path returns the start twice, so the result still has
        // two points.
        if (f <= 0.0 || total <= 0.0) return listOf(head, head)

        val target = total * f
        val drawn = ArrayList<Pair<Double, Double>>(points.size + 1)
        drawn.add(head)
        for (i in 1 until points.size) {
            if (cumulative[i] < target) {
                drawn.add(points[i])
                continue
            }
            val prev = cumulative[i - 1]
            val segment = cumulative[i] - prev
            val t = if (segment <= 0.0) 0.0 else (target - prev) / segment
            val a = points[i - 1]
            val b = points[i]
            drawn.add((a.first + (b.first - a.first) * t) to (a.second + (b.second - a.second) * t))
            return drawn
        }
        return points.toList()
    }
}
