/*
 * Serializable push-capability flags read from snake_case keys; absent flags decode as false.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PushCapabilitiesDto(
    @SerialName("web_push") val webPush: Boolean = false,
    @SerialName("android_push") val androidPush: Boolean = false,
)
