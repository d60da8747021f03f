package com.alririx.parent.shared.model

/** Metadata of a remote session. */
data class RemoteSession(
    val id: String,
    val deviceId: String,
    val type: String,
    val audioMode: String,
    val status: String,
    val reason: String?,
    val maxDurationSeconds: Int,
    val consent: String,
    val endReason: String?,
    val createdAt: String?,
    val startedAt: String?,
    val endedAt: String?,
)
