/*
 * Holds call counts by direction and outcome plus total seconds; every field defaults to zero, so
 * omitted counts read as none.
 */
package com.alririx.parent.shared.model

data class SurveillanceCallsSummary(
    val total: Int = 0,
    val incoming: Int = 0,
    val outgoing: Int = 0,
    val missed: Int = 0,
    val rejected: Int = 0,
    val blocked: Int = 0,
    val voicemail: Int = 0,
    val other: Int = 0,
    val unknown: Int = 0,
    val night: Int = 0,
    val totalDurationSeconds: Int = 0
)
