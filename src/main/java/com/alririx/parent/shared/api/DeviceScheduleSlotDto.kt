/*
 * Holds one device schedule slot in its serialized form and maps it field by field onto the domain
 * DeviceScheduleSlot.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceScheduleSlot
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, only day_of_week, start and end must be present; the other fields fall back to
 * their defaults if missing.
 */
@Serializable
public data class DeviceScheduleSlotDto(
    public val id: String? = null,
    @SerialName("day_of_week") public val dayOfWeek: Int,
    public val start: String,
    public val end: String,
    public val message: String = "",
    public val enabled: Boolean = true,
    @SerialName("preset_key") public val presetKey: String? = null,
) {
    /**
     * Performs no validation or conversion, so start and end stay unparsed strings.
     */
    public fun toDomain(): DeviceScheduleSlot = DeviceScheduleSlot(
        id = id,
        dayOfWeek = dayOfWeek,
        start = start,
        end = end,
        message = message,
        enabled = enabled,
        presetKey = presetKey,
    )
}
