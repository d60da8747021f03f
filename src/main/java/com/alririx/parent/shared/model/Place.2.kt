package com.alririx.parent.shared.model

/** FeatureCollection → Places sûrs. */
fun PlaceFeatureCollection.toPlaces(): List<Place> = features.mapNotNull { f ->
    val coords = f.geometry?.coordinates ?: emptyList()
    // A missing geometry becomes an empty list, so features with fewer than two coordinates are
    // dropped rather than failing.
    val lon = coords.getOrNull(0) ?: return@mapNotNull null // contrat GeoJSON [lon, lat]
    val lat = coords.getOrNull(1) ?: return@mapNotNull null
    if (!lat.isFinite() || !lon.isFinite()) return@mapNotNull null
    // Out-of-range positions such as lat 91.0 are discarded, never clamped.
    if (lat !in -90.0..90.0 || lon !in -180.0..180.0) return@mapNotNull null
    // The properties id wins; the feature id is only the fallback, and a feature with neither is
    // dropped.
    val id = f.properties.id.ifBlank { f.id.orEmpty() }
    if (id.isBlank()) return@mapNotNull null
    Place(
        id = id,
        name = f.properties.name.ifBlank { "Lieu" },
        category = f.properties.category.ifBlank { "other" },
        subclass = f.properties.subclass,
        lat = lat,
        lon = lon,
        phone = f.properties.phone,
        websiteUrl = f.properties.websiteUrl,
        tiktokUrl = f.properties.tiktokUrl,
        instagramUrl = f.properties.instagramUrl,
        facebookUrl = f.properties.facebookUrl,
        coverUrl = f.properties.coverUrl,
        isCertified = f.properties.isVerified,
    )
}

private const val EARTH_RADIUS_M = 6_371_000.0

// ─────────────────────────────────────────────────────────────────────────────
//                          CATÉGORIES REGROUPÉES
// ─────────────────────────────────────────────────────────────────────────────

fun placeCategoryGroupOf(category: String): PlaceCategoryGroup {
    // Matching is case- and whitespace-insensitive. The first accepting entry wins, so entry order
    // matters. ALL is skipped, so this never returns ALL.
    val cat = category.trim().lowercase()
    return PlaceCategoryGroup.entries
        .firstOrNull { it != PlaceCategoryGroup.ALL && it.accepts(cat) }
        ?: PlaceCategoryGroup.OTHER
}

// ─────────────────────────────────────────────────────────────────────────────
//                       HELPERS URL (sécurité)
// ─────────────────────────────────────────────────────────────────────────────

fun String?.secureHttpsUrlOrNull(): String? {
    val value = this?.trim().orEmpty()
    if (!value.startsWith("https://", ignoreCase = true)) return null
    if (value.length <= "https://".length) return null
    return value
}

/**
 * Unlike the https-only helper, plain http is also accepted.
 */
fun String?.webUrlOrNull(): String? {
    val value = this?.trim().orEmpty()
    val schemeLength = when {
        value.startsWith("https://", ignoreCase = true) -> "https://".length
        value.startsWith("http://", ignoreCase = true) -> "http://".length
        else -> return null
    }
    if (value.length <= schemeLength) return null
    return value
}
