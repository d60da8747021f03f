/*
 * Serializable request body sending a token with its platform, which defaults to android, plus an
 * optional device label and app version.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParentTokenInDto(
    val token: String,
    val platform: String = "android",
    @SerialName("device_label") val deviceLabel: String? = null,
    @SerialName("app_version") val appVersion: String? = null,
)
