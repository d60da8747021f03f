package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.RemoteSession
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire DTO for a remote-session row.
 *
 * Fields missing from the payload fall back to their defaults; only `id` is
 * required. `toDomain()` maps to the [RemoteSession] domain value.
 */
@Serializable
data class RemoteSessionDto(
    val id: String,
    @SerialName("device_id") val deviceId: String = "",
    val type: String = "camera",
    @SerialName("audio_mode") val audioMode: String = "none",
    val status: String = "pending",
    val reason: String? = null,
    @SerialName("max_duration_seconds") val maxDurationSeconds: Int = 300,
    val consent: String = "n/a",
    @SerialName("end_reason") val endReason: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("ended_at") val endedAt: String? = null,
) {
    /** Map the wire row to the [RemoteSession] domain value. */
    fun toDomain(): RemoteSession = RemoteSession(
        id = id,
        deviceId = deviceId,
        type = type,
        audioMode = audioMode,
        status = status,
        reason = reason,
        maxDurationSeconds = maxDurationSeconds,
        consent = consent,
        endReason = endReason,
        createdAt = createdAt,
        startedAt = startedAt,
        endedAt = endedAt,
    )
}
