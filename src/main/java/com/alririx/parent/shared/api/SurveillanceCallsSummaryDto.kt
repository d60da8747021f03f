package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceCallsSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every count defaults to zero, so SurveillanceCallsSummaryDto() is an all-zero summary and a
 * response missing a key still decodes.
 */
@Serializable
data class SurveillanceCallsSummaryDto(
    val total: Int = 0,
    val incoming: Int = 0,
    val outgoing: Int = 0,
    val missed: Int = 0,
    val rejected: Int = 0,
    val blocked: Int = 0,
    val voicemail: Int = 0,
    val other: Int = 0,
    val unknown: Int = 0,
    val night: Int = 0,
    @SerialName("total_duration_seconds") val totalDurationSeconds: Int = 0,
) {
    fun toDomain(): SurveillanceCallsSummary = SurveillanceCallsSummary(
        total = total,
        incoming = incoming,
        outgoing = outgoing,
        missed = missed,
        rejected = rejected,
        blocked = blocked,
        voicemail = voicemail,
        other = other,
        unknown = unknown,
        night = night,
        totalDurationSeconds = totalDurationSeconds,
    )
}
