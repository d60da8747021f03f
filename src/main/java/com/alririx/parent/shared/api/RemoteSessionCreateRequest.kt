/*
 * Carries the kotlinx-serialized request body for creating a remote session, mapping three fields
 * to snake_case JSON keys.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only type is required, and audioMode falls back to "none" when a caller omits it.
 */
@Serializable
data class RemoteSessionCreateRequest(
    val type: String,
    val reason: String? = null,
    @SerialName("max_duration_seconds") val maxDurationSeconds: Int? = null,
    @SerialName("audio_mode") val audioMode: String = "none",
    @SerialName("offer_sdp") val offerSdp: String? = null
)
