package com.alririx.parent.shared.model

/** TURN status, ICE servers and optional validity period. */
data class RemoteTurnCredentials(
    val turnConfigured: Boolean,
    val iceServers: List<RemoteIceServer>,
    val ttlSeconds: Int?,
)
