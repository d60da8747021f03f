/*
 * Serializable allow rule for one app package; a missing kioskVisible field decodes as false.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceAppRule(
    val packageName: String,
    val allowed: Boolean,
    val kioskVisible: Boolean = false,
)
