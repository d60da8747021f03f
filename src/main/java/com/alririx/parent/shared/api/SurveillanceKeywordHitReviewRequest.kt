/*
 * Serializable request body whose required reviewStatus is written under the JSON key
 * review_status.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SurveillanceKeywordHitReviewRequest(
    @SerialName("review_status") val reviewStatus: String,
)
