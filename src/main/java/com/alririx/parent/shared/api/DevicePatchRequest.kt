/*
 * Serializable partial-update body for a device: each field is nullable and defaults to null, and
 * multiword fields use snake_case wire names.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DevicePatchRequest(
    val name: String? = null,
    @SerialName("app_filter_enabled") val appFilterEnabled: Boolean? = null,
    @SerialName("app_policy_mode") val appPolicyMode: String? = null,
    @SerialName("location_enabled") val locationEnabled: Boolean? = null,
)
