/*
 * Decodes a per-app search count summary, where every field defaults to zero so missing JSON keys
 * read as 0, and maps it to the domain model.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceSearchesSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Searches per app + Chrome. `with_keyword_hit` = how many matched a keyword.
 */
@Serializable
data class SurveillanceSearchesSummaryDto(
    val total: Int = 0,
    val youtube: Int = 0,
    val tiktok: Int = 0,
    val instagram: Int = 0,
    val facebook: Int = 0,
    val snapchat: Int = 0,
    val whatsapp: Int = 0,
    val gmail: Int = 0,
    val chrome: Int = 0,
    val other: Int = 0,
    @SerialName("with_keyword_hit") val withKeywordHit: Int = 0,
) {
    /**
     * Copies each count by name with no checks, so total is passed through as received, not summed
     * from the per-app fields.
     */
    fun toDomain() = SurveillanceSearchesSummary(
        total = total,
        youtube = youtube,
        tiktok = tiktok,
        instagram = instagram,
        facebook = facebook,
        snapchat = snapchat,
        whatsapp = whatsapp,
        gmail = gmail,
        chrome = chrome,
        other = other,
        withKeywordHit = withKeywordHit,
    )
}
