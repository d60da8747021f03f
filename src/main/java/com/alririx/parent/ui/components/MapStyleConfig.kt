package com.alririx.parent.ui.components

internal const val RASTER_STYLE_URI = "asset://map_style_warm.json"

internal fun mapStyleUri(useVector: Boolean, vectorStyleUrl: String): String {
    return if (useVector && vectorStyleUrl.isNotBlank()) {
        vectorStyleUrl
    } else {
        RASTER_STYLE_URI
    }
}

// Detects whether the configured style identifies itself as a night map,
// judging only by the segments of the URL's path.
internal fun isNightMapStyle(vectorStyleUrl: String): Boolean {
    val path = vectorStyleUrl.substringBefore('?').substringBefore('#')
    return path.split('/', '-', '_').any { it.equals("night", ignoreCase = true) }
}

// The style URI actually fed to the map. On a vector style whose path has a
// `day`/`night` segment, that segment is swapped to match `night`; the raster
// fallback and vector URLs without such a segment are returned unchanged.
internal fun mapStyleUriForNight(useVector: Boolean, vectorStyleUrl: String, night: Boolean): String {
    val base = mapStyleUri(useVector, vectorStyleUrl)
    if (base == RASTER_STYLE_URI) return base
    val queryAt = base.indexOfFirst { it == '?' || it == '#' }
    val path = if (queryAt >= 0) base.substring(0, queryAt) else base
    val suffix = if (queryAt >= 0) base.substring(queryAt) else ""
    // Separators stay as their own pieces, so the path joins back with each one in place.
    val segments = path.split(Regex("(?<=[/_-])|(?=[/_-])"))
    if (segments.none { it.equals("day", ignoreCase = true) || it.equals("night", ignoreCase = true) }) {
        return base
    }
    val target = if (night) "night" else "day"
    return segments
        .map { segment ->
            if (segment.equals("day", ignoreCase = true) || segment.equals("night", ignoreCase = true)) {
                target
            } else {
                segment
            }
        }
        .joinToString("") + suffix
}
