package com.alririx.parent.shared.model

/** Réponse de création : session, token de session éventuel, serveurs ICE et statut TURN. */
data class RemoteSessionCreated(
    val session: RemoteSession,
    val sessionToken: String?,
    val iceServers: List<RemoteIceServer>,
    val turnConfigured: Boolean,
)
