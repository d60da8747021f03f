package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceCommandSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys are snake_case; id, command and status must be present, while missing optional keys fall
 * back to null, or to "bonus" for mode.
 */
@Serializable
data class DeviceCommandSummaryDto(
    val id: String,
    val command: String,
    val status: String,
    val error: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("delivered_at") val deliveredAt: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    val minutes: Int? = null,
    @SerialName("package_name") val packageName: String? = null,
    val mode: String = "bonus",
) {
    /**
     * Copies every field unchanged, so timestamps stay raw strings.
     */
    fun toDomain() =
        DeviceCommandSummary(
            id = id,
            command = command,
            status = status,
            error = error,
            createdAt = createdAt,
            deliveredAt = deliveredAt,
            completedAt = completedAt,
            minutes = minutes,
            packageName = packageName,
            mode = mode,
        )
}
