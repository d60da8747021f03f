/*
 * Serializable response reporting whether a token is registered; missing fields decode as false
 * and null.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParentTokenOutDto(
    val registered: Boolean = false,
    @SerialName("updated_at") val updatedAt: String? = null,
)
