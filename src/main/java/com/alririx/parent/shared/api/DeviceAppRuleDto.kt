/*
 * Holds one app rule as JSON with snake_case keys, where a missing kiosk_visible decodes as false,
 * and converts it to the domain type.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceAppRule
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Rule for one installed Android app on the device. */
@Serializable
data class DeviceAppRuleDto(
    @SerialName("package_name") val packageName: String,
    val allowed: Boolean,
    @SerialName("kiosk_visible") val kioskVisible: Boolean = false,
) {
    /**
     * Arguments are positional, so the two Booleans depend on DeviceAppRule taking allowed before
     * kioskVisible.
     */
    fun toDomain(): DeviceAppRule =
        DeviceAppRule(packageName, allowed, kioskVisible)
}
