/*
 * Place is a serializable point-of-interest record whose wire names are snake_case, and it adds
 * derived views on top of the stored fields: a display name chosen by language, website and social
 * links filtered to http(s), a category group, and great-circle distance. toPlaces turns GeoJSON
 * features into Places and silently drops any feature without usable coordinates or an id.
 * Category grouping is delegated to PlaceCategoryGroup entries. The URL helpers trim input and
 * require a scheme followed by at least one character.
 */
package com.alririx.parent.shared.model

import java.util.Locale
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Place(
    val id: String,
    val source: String = "manual",
    @SerialName("source_id") val sourceId: String? = null,
    val license: String? = null,
    val name: String,
    @SerialName("name_fr") val nameFr: String? = null,
    @SerialName("name_ar") val nameAr: String? = null,
    @SerialName("name_en") val nameEn: String? = null,
    val category: String = "other",
    val subclass: String? = null,
    val latitude: Double,
    val longitude: Double,
    val address: String? = null,
    val city: String? = null,
    val phone: String? = null,
    @SerialName("website_url") val websiteUrl: String? = null,
    @SerialName("tiktok_url") val tiktokUrl: String? = null,
    @SerialName("instagram_url") val instagramUrl: String? = null,
    @SerialName("facebook_url") val facebookUrl: String? = null,
    @SerialName("opening_hours") val openingHours: String? = null,
    val brand: String? = null,
    val cuisine: String? = null,
    val confidence: Double? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("is_verified") val isVerified: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("media_count") val mediaCount: Int = 0,
    @SerialName("cover_url") val coverUrl: String? = null,
) {
    /**
     * The tag is matched by prefix after trimming and lowercasing, so "ar-MA" selects nameAr. A
     * null tag becomes empty and matches no prefix. A blank localized name falls back to nameFr,
     * then name. For example, "en-US" with a blank nameEn returns nameFr if it is set.
     */
    fun localizedName(languageTag: String?): String? {
        val normalized = languageTag?.trim()?.lowercase(Locale.ROOT).orEmpty()
        return when {
            normalized.startsWith("ar") && !nameAr.isNullOrBlank() -> nameAr
            normalized.startsWith("en") && !nameEn.isNullOrBlank() -> nameEn
            normalized.startsWith("fr") && !nameFr.isNullOrBlank() -> nameFr
            !nameFr.isNullOrBlank() -> nameFr
            else -> name
        }
    }

    /**
     * These links are recomputed on every access, and blank or non-http(s) values become null.
     */
    val websiteLink: String? get() = websiteUrl.webUrlOrNull()
    val tiktokLink: String? get() = tiktokUrl.webUrlOrNull()
    val instagramLink: String? get() = instagramUrl.webUrlOrNull()
    val facebookLink: String? get() = facebookUrl.webUrlOrNull()

    val categoryGroup: PlaceCategoryGroup
        get() = placeCategoryGroupOf(category)

    /** Haversine distance in meters to another lat/lng. */
    fun distanceMetersTo(latitude: Double, longitude: Double): Double {
        // Both latitudes are converted from degrees to radians before the haversine terms are
        // formed.
        val lat1 = this.latitude * PI / 180.0
        val lat2 = latitude * PI / 180.0
        val deltaLat = lat2 - lat1
        val deltaLng = (longitude - this.longitude) * PI / 180.0
        val a = sin(deltaLat / 2.0) * sin(deltaLat / 2.0) +
            cos(lat1) * cos(lat2) * sin(deltaLng / 2.0) * sin(deltaLng / 2.0)
        // c is the central angle in radians. For a one-degree latitude step on a single meridian,
        // c ≈ 0.01745, giving about 111,195 m.
        val c = 2.0 * atan2(sqrt(a), sqrt(1.0 - a))
        return EARTH_RADIUS_M * c
    }
}

/** FeatureCollection → safe Places. */
fun PlaceFeatureCollection.toPlaces(): List<Place> = features.mapNotNull { f ->
    val coords = f.geometry?.coordinates ?: emptyList()
    // A feature with fewer than two coordinates is dropped.
    val lon = coords.getOrNull(0) ?: return@mapNotNull null // GeoJSON order: [lon, lat]
    val lat = coords.getOrNull(1) ?: return@mapNotNull null
    // Non-finite values are rejected first because NaN would not fail the range test below.
    if (!lat.isFinite() || !lon.isFinite()) return@mapNotNull null
    if (lat !in -90.0..90.0 || lon !in -180.0..180.0) return@mapNotNull null
    // The property id is preferred and the feature id is the fallback. If both are blank, the
    // feature is dropped.
    val id = f.properties.id.ifBlank { f.id.orEmpty() }
    if (id.isBlank()) return@mapNotNull null
    // A blank name becomes "Lieu" and a blank category becomes "other". Fields not passed here
    // keep the constructor defaults.
    Place(
        id = id,
        name = f.properties.name.ifBlank { "Lieu" },
        category = f.properties.category.ifBlank { "other" },
        subclass = f.properties.subclass,
        latitude = lat,
        longitude = lon,
        phone = f.properties.phone,
        websiteUrl = f.properties.websiteUrl,
        tiktokUrl = f.properties.tiktokUrl,
        instagramUrl = f.properties.instagramUrl,
        facebookUrl = f.properties.facebookUrl,
        coverUrl = f.properties.coverUrl,
        isVerified = f.properties.isVerified,
    )
}

/**
 * This is the mean Earth radius in meters and sets the unit of distanceMetersTo.
 */
private const val EARTH_RADIUS_M = 6_371_000.0

// ─────────────────────────────────────────────────────────────────────────────
//                          GROUPED CATEGORIES
// ─────────────────────────────────────────────────────────────────────────────

fun placeCategoryGroupOf(category: String): PlaceCategoryGroup {
    val cat = category.trim().lowercase()
    // Entry order decides the result when several groups accept the category. ALL is skipped, and
    // OTHER is returned when no group matches.
    return PlaceCategoryGroup.entries
        .firstOrNull { it != PlaceCategoryGroup.ALL && it.accepts(cat) }
        ?: PlaceCategoryGroup.OTHER
}

// ─────────────────────────────────────────────────────────────────────────────
//                       URL HELPERS (security)
// ─────────────────────────────────────────────────────────────────────────────

fun String?.secureHttpsUrlOrNull(): String? {
    val value = this?.trim().orEmpty()
    if (!value.startsWith("https://", ignoreCase = true)) return null
    if (value.length <= "https://".length) return null
    return value
}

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
