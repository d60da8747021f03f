package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceApp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent optional keys take the defaults below, so a payload with only package_name and label
 * decodes as a non-system, launchable, present, allowed app that is neither kiosk-visible nor new.
 */
@Serializable
data class DeviceAppDto(
    @SerialName("package_name") val packageName: String,
    val label: String,
    @SerialName("version_name") val versionName: String? = null,
    @SerialName("version_code") val versionCode: Int? = null,
    @SerialName("is_system") val isSystem: Boolean = false,
    @SerialName("is_launchable") val isLaunchable: Boolean = true,
    @SerialName("is_protected") val isProtected: Boolean = false,
    @SerialName("is_present") val isPresent: Boolean = true,
    val allowed: Boolean = true,
    @SerialName("kiosk_visible") val kioskVisible: Boolean = false,
    @SerialName("is_new") val isNew: Boolean = false,
    @SerialName("last_seen_at") val lastSeenAt: String? = null,
) {
    /**
     * Copies every property unchanged, keeping lastSeenAt as the raw string, so nothing is parsed
     * or checked here.
     */
    fun toDomain(): DeviceApp =
        DeviceApp(
            packageName = packageName,
            label = label,
            versionName = versionName,
            versionCode = versionCode,
            isSystem = isSystem,
            isLaunchable = isLaunchable,
            isProtected = isProtected,
            isPresent = isPresent,
            allowed = allowed,
            kioskVisible = kioskVisible,
            isNew = isNew,
            lastSeenAt = lastSeenAt,
        )
}
