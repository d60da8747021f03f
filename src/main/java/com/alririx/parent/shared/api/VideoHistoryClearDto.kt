/*
 * Serializable payload with a removed count that defaults to zero when the field is absent.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class VideoHistoryClearDto(
    val removed: Int = 0,
)
