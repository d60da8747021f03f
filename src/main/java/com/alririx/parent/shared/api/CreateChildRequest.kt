package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload for creating a child profile. Multi-word fields are serialized
 * with snake_case names.
 */
@Serializable
data class CreateChildRequest(
    @SerialName("display_name") val displayName: String,
    @SerialName("birth_year") val birthYear: Int? = null,
    @SerialName("avatar_id") val avatarId: String? = null,
    val locale: String = "fr",
    val pin: String? = null,
)
