/*
 * Serializable body of a device command request, made of a required command string plus optional
 * parameters.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except command is nullable and defaults to null, and durationMinutes and packageName
 * use snake_case serialized names.
 */
@Serializable
data class DeviceCommandRequestDto(
    val command: String,
    val password: String? = null,
    @SerialName("duration_minutes") val durationMinutes: Int? = null,
    val message: String? = null,
    val minutes: Int? = null,
    @SerialName("package_name") val packageName: String? = null,
    val mode: String? = null,
)
