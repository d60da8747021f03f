/*
 * Holds one partner offer as decoded from snake_case JSON, with two derived flags telling callers
 * whether location and animation data are usable.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, title, partner_id, partner_name or partner_category is missing; every
 * other key may be absent and falls back to its default.
 */
@Serializable
data class PartnerOffer(
    val id: String,
    val title: String,
    val description: String? = null,
    val terms: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("animation_type") val animationType: String = "none",
    @SerialName("animation_url") val animationUrl: String? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    @SerialName("cta_label") val ctaLabel: String? = null,
    @SerialName("cta_url") val ctaUrl: String? = null,
    val phone: String? = null,
    @SerialName("partner_id") val partnerId: String,
    @SerialName("partner_name") val partnerName: String,
    @SerialName("partner_category") val partnerCategory: String,
    @SerialName("partner_logo_url") val partnerLogoUrl: String? = null,
    @SerialName("partner_latitude") val partnerLatitude: Double? = null,
    @SerialName("partner_longitude") val partnerLongitude: Double? = null,
    @SerialName("target_label") val targetLabel: String = "",
    val priority: Int = 0,
    @SerialName("ends_at") val endsAt: String? = null,
    val timezone: String = "Africa/Tunis",
) {
    /**
     * Needs both coordinates, so a latitude without a longitude gives false.
     */
    val hasLocation: Boolean
        get() = partnerLatitude != null && partnerLongitude != null

    /**
     * Both checks must pass: any type other than "none" with a blank or null URL still gives
     * false.
     */
    val hasAnimation: Boolean
        get() = animationType != "none" && !animationUrl.isNullOrBlank()
}
