/*
 * Decodes one day's usage JSON, where absent total_seconds becomes 0 and absent apps an empty
 * list, for mapping into UsageDay.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageDay
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UsageDayDto(
    val date: String,
    @SerialName("total_seconds") val totalSeconds: Int = 0,
    val apps: List<UsageAppDto> = emptyList(),
) {
    fun toDomain() = UsageDay(date, totalSeconds, apps.map { it.toDomain() })
}
