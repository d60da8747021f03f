package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceWebEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to empty strings, kind "url", path "/" and a
 * null occurredAt.
 */
@Serializable
data class SurveillanceWebEventDto(
    val id: String = "",
    @SerialName("package_name") val packageName: String = "",
    val kind: String = "url",
    val url: String = "",
    val domain: String = "",
    val path: String = "/",
    @SerialName("query_text") val queryText: String = "",
    @SerialName("occurred_at") val occurredAt: String? = null,
) {
    /**
     * Arguments are passed by position, so their order must match the SurveillanceWebEvent
     * constructor.
     */
    fun toDomain() = SurveillanceWebEvent(id, packageName, kind, url, domain, path, queryText, occurredAt)
}
