/*
 * Serializable result carrying a removed count, which is 0 when the JSON omits it.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class SurveillanceEventsClearDto(
    val removed: Int = 0,
)
