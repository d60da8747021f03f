/*
 * Serializable request body with a required enabled flag that has no default.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class VideoHistoryUpdateRequest(
    val enabled: Boolean,
)
