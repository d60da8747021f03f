/*
 * Serializable record of one keyed, labelled feature, enabled unless told otherwise.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class PlanFeature(
    val key: String,
    val label: String,
    val enabled: Boolean = true,
    val note: String? = null,
)
