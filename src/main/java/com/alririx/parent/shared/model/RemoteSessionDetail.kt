package com.alririx.parent.shared.model

/** Session + signaling (the device's offer/answer/ICE + ICE config + TURN status). */
data class RemoteSessionDetail(
    val session: RemoteSession,
    val offerSdp: String?,
    val answerSdp: String?,
    val deviceIceCandidates: List<RemoteIceCandidate>,
    val iceServers: List<RemoteIceServer>,
    val turnConfigured: Boolean,
)
