package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.RemoteRecording
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required, so an entry with just an id decodes as kind video, mime type video/webm,
 * zero duration and zero size.
 */
@Serializable
data class RemoteRecordingDto(
    val id: String,
    @SerialName("session_id") val sessionId: String = "",
    val kind: String = "video",
    @SerialName("session_type") val sessionType: String? = null,
    @SerialName("mime_type") val mimeType: String = "video/webm",
    @SerialName("duration_ms") val durationMs: Int = 0,
    @SerialName("size_bytes") val sizeBytes: Long = 0L,
    @SerialName("created_at") val createdAt: String? = null,
) {
    /**
     * Copies each field unchanged, so an omitted sessionId stays empty.
     */
    fun toDomain(): RemoteRecording = RemoteRecording(
        id = id,
        sessionId = sessionId,
        kind = kind,
        sessionType = sessionType,
        mimeType = mimeType,
        durationMs = durationMs,
        sizeBytes = sizeBytes,
        createdAt = createdAt,
    )
}
