package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageWeek
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * start and end must be present; missing totals decode as 0.
 */
@Serializable
data class UsageWeekDto(
    val start: String,
    val end: String,
    @SerialName("total_seconds") val totalSeconds: Int = 0,
    @SerialName("average_seconds") val averageSeconds: Int = 0,
) {
    fun toDomain(): UsageWeek = UsageWeek(
        start = start,
        end = end,
        totalSeconds = totalSeconds,
        averageSeconds = averageSeconds,
    )
}
