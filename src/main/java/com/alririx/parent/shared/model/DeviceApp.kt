/*
 * Serializable record of one app on a device, holding its identity, version, install state and
 * per-app policy flags.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Only packageName and label are required when decoding; any other missing field takes its
 * default.
 */
@Serializable
data class DeviceApp(
    val packageName: String,
    val label: String,
    val versionName: String? = null,
    val versionCode: Int? = null,
    val isSystem: Boolean = false,
    val isLaunchable: Boolean = true,
    val isProtected: Boolean = false,
    val isPresent: Boolean = true,
    val allowed: Boolean = true,
    val kioskVisible: Boolean = false,
    val isNew: Boolean = false,
    val lastSeenAt: String? = null,
)
