/*
 * Holds a total count alongside a list of SMS threads.
 */
package com.alririx.parent.shared.model

data class SurveillanceSmsThreads(
    val total: Int,
    val threads: List<SurveillanceSmsThread>,
)
