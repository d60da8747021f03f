/*
 * Maps the JSON payload for a created remote session into the RemoteSessionCreated domain model.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.RemoteSessionCreated
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only session is required; missing optional keys decode as null or false.
 */
@Serializable
data class RemoteSessionCreatedDto(
    val session: RemoteSessionDto,
    @SerialName("session_token") val sessionToken: String? = null,
    @SerialName("ice_servers") val iceServers: List<RemoteIceServerDto>? = null,
    @SerialName("turn_configured") val turnConfigured: Boolean = false,
) {
    /**
     * A null ice_servers list becomes an empty list in the domain model.
     */
    fun toDomain() = RemoteSessionCreated(
        session = session.toDomain(),
        sessionToken = sessionToken,
        iceServers = (iceServers ?: emptyList()).map { it.toDomain() },
        turnConfigured = turnConfigured,
    )
}
