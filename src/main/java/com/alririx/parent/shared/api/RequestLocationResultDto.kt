/*
 * Decodes a location-request reply; absent fields read as not requested, with no timestamp.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestLocationResultDto(
    val requested: Boolean = false,
    @SerialName("requested_at") val requestedAt: String? = null,
)
