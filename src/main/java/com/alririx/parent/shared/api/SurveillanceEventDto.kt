package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One captured notification. Missing keys decode as empty strings; only posted_at becomes null.
 */
@Serializable
data class SurveillanceEventDto(
    val id: String = "",
    @SerialName("client_event_id") val clientEventId: String = "",
    @SerialName("package_name") val packageName: String = "",
    @SerialName("app_label") val appLabel: String = "",
    val category: String = "",
    val title: String = "",
    val excerpt: String = "",
    val sender: String = "",
    @SerialName("conversation_title") val conversationTitle: String = "",
    @SerialName("posted_at") val postedAt: String? = null,
) {
    fun toDomain(): SurveillanceEvent = SurveillanceEvent(
        id = id,
        clientEventId = clientEventId,
        packageName = packageName,
        appLabel = appLabel,
        category = category,
        title = title,
        excerpt = excerpt,
        sender = sender,
        conversationTitle = conversationTitle,
        postedAt = postedAt,
    )
}
