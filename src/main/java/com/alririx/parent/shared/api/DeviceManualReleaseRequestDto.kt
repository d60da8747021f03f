/*
 * Serializable request body whose only field is a password string.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class DeviceManualReleaseRequestDto(
    val password: String,
)
