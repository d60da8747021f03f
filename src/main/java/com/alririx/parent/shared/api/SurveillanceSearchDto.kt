package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceSearch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so payloads missing keys still decode; a missing app becomes "other",
 * a missing occurred_at stays null.
 */
@Serializable
data class SurveillanceSearchDto(
    val id: String = "",
    @SerialName("client_event_id") val clientEventId: String = "",
    @SerialName("package_name") val packageName: String = "",
    val app: String = "other",
    val screen: String = "",
    @SerialName("query_text") val queryText: String = "",
    @SerialName("occurred_at") val occurredAt: String? = null,
    @SerialName("keyword_hit") val keywordHit: SurveillanceKeywordHitDto? = null,
) {
    /**
     * A null keywordHit maps to null, not to an empty domain hit.
     */
    fun toDomain(): SurveillanceSearch = SurveillanceSearch(
        id = id,
        clientEventId = clientEventId,
        packageName = packageName,
        app = app,
        screen = screen,
        queryText = queryText,
        occurredAt = occurredAt,
        keywordHit = keywordHit?.toDomain(),
    )
}
