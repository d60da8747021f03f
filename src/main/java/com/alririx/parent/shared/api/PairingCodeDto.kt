package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A child's pairing code, typed or scanned on the child's phone; expiresAt stays the server's text.
 */
@Serializable
data class PairingCodeDto(
    val code: String,
    @SerialName("expires_at") val expiresAt: String? = null,
)
