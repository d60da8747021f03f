/*
 * Decodes the JSON TURN credentials payload and converts it to the domain model, with absent
 * fields read as unconfigured, no servers and no TTL.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.RemoteTurnCredentials
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoteTurnCredentialsDto(
    @SerialName("turn_configured") val turnConfigured: Boolean = false,
    @SerialName("ice_servers") val iceServers: List<RemoteIceServerDto>? = null,
    @SerialName("ttl_seconds") val ttlSeconds: Int? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
) {
    fun toDomain(): RemoteTurnCredentials =
        RemoteTurnCredentials(
            turnConfigured = turnConfigured,
            iceServers = iceServers.orEmpty().map { it.toDomain() },
            ttlSeconds = ttlSeconds,
        )
}
