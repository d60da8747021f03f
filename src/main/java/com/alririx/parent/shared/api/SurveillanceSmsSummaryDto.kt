/*
 * Carries SMS summary counts decoded from serialized data and copies them into the domain summary
 * model.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceSmsSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any count missing from the input decodes as zero, and the key "with_media" fills withMedia.
 */
@Serializable
data class SurveillanceSmsSummaryDto(
    val total: Int = 0,
    val incoming: Int = 0,
    val outgoing: Int = 0,
    val mms: Int = 0,
    @SerialName("with_media") val withMedia: Int = 0,
    val unknown: Int = 0,
) {
    /**
     * Copies every count unchanged.
     */
    fun toDomain() = SurveillanceSmsSummary(
        total = total,
        incoming = incoming,
        outgoing = outgoing,
        mms = mms,
        withMedia = withMedia,
        unknown = unknown,
    )
}
