package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.RemoteSessionDetail
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the payload: SDPs decode as null, candidates as empty,
 * turnConfigured as false.
 */
@Serializable
public data class RemoteSessionDetailDto(
    public val session: RemoteSessionDto,
    @SerialName("offer_sdp") public val offerSdp: String? = null,
    @SerialName("answer_sdp") public val answerSdp: String? = null,
    @SerialName("device_ice_candidates") public val deviceIceCandidates: List<RemoteIceCandidateDto> = emptyList(),
    @SerialName("ice_servers") public val iceServers: List<RemoteIceServerDto>? = null,
    @SerialName("turn_configured") public val turnConfigured: Boolean = false,
) {
    /**
     * A null iceServers becomes an empty list, so the domain object never receives null there.
     */
    public fun toDomain(): RemoteSessionDetail = RemoteSessionDetail(
        session = session.toDomain(),
        offerSdp = offerSdp,
        answerSdp = answerSdp,
        deviceIceCandidates = deviceIceCandidates.map { it.toDomain() },
        iceServers = iceServers?.map { it.toDomain() }.orEmpty(),
        turnConfigured = turnConfigured,
    )
}
