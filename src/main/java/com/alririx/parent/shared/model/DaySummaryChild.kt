/*
 * Serializable child reference whose id and name both default to null, so either may be absent in
 * decoded data.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class DaySummaryChild(
    val id: String? = null,
    val name: String? = null,
)
