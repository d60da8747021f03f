package com.alririx.parent.shared.model

/** Session + signaling (offre/réponse/ICE de l'appareil + config ICE + statut TURN). */
data class RemoteSessionDetail(
    val session: RemoteSession,
    val offerSdp: String?,
    val answerSdp: String?,
    val deviceIceCandidates: List<RemoteIceCandidate>,
    val iceServers: List<RemoteIceServer>,
    val turnConfigured: Boolean,
)
