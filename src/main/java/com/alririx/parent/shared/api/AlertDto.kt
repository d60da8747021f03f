package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.Alert
import com.alririx.parent.shared.model.AlertKind
import com.alririx.parent.shared.model.AlertSeverity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only id is required. kind and severity are kept as raw wire strings here and converted with
 * fromWire in toDomain, so an unknown or missing value becomes UNKNOWN instead of failing the
 * decode.
 */
@Serializable
data class AlertDto(
    val id: String,
    @SerialName("child_id") val childId: String? = null,
    @SerialName("device_id") val deviceId: String? = null,
    @SerialName("device_name") val deviceName: String = "",
    val kind: String? = null,
    val severity: String? = null,
    val payload: Map<String, JsonElement> = emptyMap(),
    @SerialName("occurred_at") val occurredAt: String? = null,
    @SerialName("read_at") val readAt: String? = null,
    @SerialName("dismissed_at") val dismissedAt: String? = null,
    @SerialName("resolved_at") val resolvedAt: String? = null,
    @SerialName("source_type") val sourceType: String = "",
    @SerialName("source_id") val sourceId: String = "",
    @SerialName("created_at") val createdAt: String? = null,
) {
    /**
     * The payload is passed through as raw JSON; timestamps stay unparsed.
     */
    fun toDomain(): Alert = Alert(
        id = id,
        childId = childId,
        deviceId = deviceId,
        deviceName = deviceName,
        kind = AlertKind.fromWire(kind),
        severity = AlertSeverity.fromWire(severity),
        payload = payload,
        occurredAt = occurredAt,
        readAt = readAt,
        dismissedAt = dismissedAt,
        resolvedAt = resolvedAt,
        sourceType = sourceType,
        sourceId = sourceId,
        createdAt = createdAt,
    )
}
