/*
 * Decodes an ICE candidate from snake_case JSON; every field defaults to null, so missing keys
 * still decode.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.RemoteIceCandidate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoteIceCandidateDto(
    val candidate: String? = null,
    @SerialName("sdp_mid") val sdpMid: String? = null,
    @SerialName("sdp_mline_index") val sdpMLineIndex: Int? = null,
) {
    /**
     * Copies all three fields unchanged, nulls included, into the domain RemoteIceCandidate.
     */
    fun toDomain() = RemoteIceCandidate(candidate = candidate, sdpMid = sdpMid, sdpMLineIndex = sdpMLineIndex)
}
