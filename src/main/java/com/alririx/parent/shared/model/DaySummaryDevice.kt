/*
 * Serializable device reference; id and name are required, so decoding fails when either is
 * missing.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class DaySummaryDevice(
    val id: String,
    val name: String,
)
