/*
 * Deserializable per-day usage payload that converts day by day into the domain DeviceUsage.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceUsage
import kotlinx.serialization.Serializable

@Serializable
data class DeviceUsageDto(
    val days: List<UsageDayDto> = emptyList(),
) {
    /**
     * A missing days field yields an empty DeviceUsage.
     */
    fun toDomain() = DeviceUsage(days.map { it.toDomain() })
}
