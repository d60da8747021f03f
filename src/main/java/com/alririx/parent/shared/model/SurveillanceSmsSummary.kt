/*
 * Counts of messages by category; any count not passed defaults to zero.
 */
package com.alririx.parent.shared.model

data class SurveillanceSmsSummary(
    val total: Int = 0,
    val incoming: Int = 0,
    val outgoing: Int = 0,
    val mms: Int = 0,
    val withMedia: Int = 0,
    val unknown: Int = 0,
)
