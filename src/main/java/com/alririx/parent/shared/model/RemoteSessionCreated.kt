package com.alririx.parent.shared.model

/** Creation response: session, optional session token, ICE servers and TURN status. */
data class RemoteSessionCreated(
    val session: RemoteSession,
    val sessionToken: String?,
    val iceServers: List<RemoteIceServer>,
    val turnConfigured: Boolean,
)
