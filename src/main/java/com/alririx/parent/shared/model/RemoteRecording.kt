/*
 * Immutable value holder for a recording's metadata; only sessionType and createdAt may be null.
 */
package com.alririx.parent.shared.model

data class RemoteRecording(
    val id: String,
    val sessionId: String,
    val kind: String,
    val sessionType: String?,
    val mimeType: String,
    val durationMs: Int,
    val sizeBytes: Long,
    val createdAt: String?,
)
