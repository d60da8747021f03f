package com.alririx.parent.shared.model

/** Statut TURN, serveurs ICE et durée de validité éventuelle. */
data class RemoteTurnCredentials(
    val turnConfigured: Boolean,
    val iceServers: List<RemoteIceServer>,
    val ttlSeconds: Int?,
)
