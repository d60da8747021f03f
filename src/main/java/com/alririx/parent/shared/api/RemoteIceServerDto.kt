package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.RemoteIceServer
import kotlinx.serialization.Serializable

/**
 * One STUN/TURN server entry. urls is a JSON array; username and credential are absent for STUN.
 */
@Serializable
data class RemoteIceServerDto(
    val urls: List<String> = emptyList(),
    val username: String? = null,
    val credential: String? = null,
) {
    fun toDomain(): RemoteIceServer = RemoteIceServer(
        urls = urls,
        username = username,
        credential = credential,
    )
}
