/*
 * Plain, unserialized holder of three candidate fields, any of which may be null.
 */
package com.alririx.parent.shared.model

data class RemoteIceCandidate(
    val candidate: String?,
    val sdpMid: String?,
    val sdpMLineIndex: Int?,
)
