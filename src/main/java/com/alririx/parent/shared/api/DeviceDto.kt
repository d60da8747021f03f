package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.Device
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Defaults apply only when a key is absent from the JSON, so an older payload without the PIN or
 * filter fields still decodes, with PIN unset at version 0 and mode "boot_only".
 */
@Serializable
data class DeviceDto(
    val id: String,
    @SerialName("child_id") val childId: String,
    val name: String = "Téléphone",
    val platform: String = "android",
    val manufacturer: String? = null,
    val model: String? = null,
    @SerialName("os_version") val osVersion: String? = null,
    @SerialName("app_version") val appVersion: String? = null,
    val status: String = "active",
    @SerialName("app_filter_enabled") val appFilterEnabled: Boolean = false,
    @SerialName("app_policy_mode") val appPolicyMode: String = "blocklist",
    @SerialName("location_enabled") val locationEnabled: Boolean = false,
    @SerialName("battery_pct") val batteryPct: Int? = null,
    @SerialName("last_seen_at") val lastSeenAt: String? = null,
    @SerialName("last_sync_at") val lastSyncAt: String? = null,
    @SerialName("paired_at") val pairedAt: String? = null,
    @SerialName("pin_configured") val pinConfigured: Boolean = false,
    @SerialName("pin_pending") val pinPending: Boolean = false,
    @SerialName("pin_version") val pinVersion: Int = 0,
    @SerialName("pin_mode") val pinMode: String = "boot_only",
    @SerialName("pin_clear_pending") val pinClearPending: Boolean = false,
    @SerialName("pin_applied_at") val pinAppliedAt: String? = null,
    val capabilities: JsonObject? = null,
) {
    /**
     * deviceOwner is false when capabilities or "device_owner" is missing, null, or not a
     * boolean. If "device_owner" is an object or array, or "video" is present but not an object
     * (including null), this throws. videoCapabilities is null only when "video" is absent.
     */
    fun toDomain(): Device = Device(
        id = id,
        childId = childId,
        name = name,
        platform = platform,
        manufacturer = manufacturer,
        model = model,
        osVersion = osVersion,
        appVersion = appVersion,
        status = status,
        appFilterEnabled = appFilterEnabled,
        appPolicyMode = appPolicyMode,
        locationEnabled = locationEnabled,
        batteryPct = batteryPct,
        lastSeenAt = lastSeenAt,
        lastSyncAt = lastSyncAt,
        pairedAt = pairedAt,
        pinConfigured = pinConfigured,
        pinPending = pinPending,
        pinVersion = pinVersion,
        pinMode = pinMode,
        pinClearPending = pinClearPending,
        pinAppliedAt = pinAppliedAt,
        deviceOwner = capabilities?.get("device_owner")?.jsonPrimitive?.booleanOrNull ?: false,
        videoCapabilities = capabilities?.get("video")?.jsonObject?.toDeviceVideoCapabilities()
    )
}
