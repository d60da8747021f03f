package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceSmsThreads
import kotlinx.serialization.Serializable

@Serializable
data class SurveillanceSmsThreadsDto(
    val total: Int = 0,
    val limit: Int = 50,
    val offset: Int = 0,
    val threads: List<SurveillanceSmsThreadDto> = emptyList(),
) {
    /**
     * Only total and mapped threads carry over; limit and offset are dropped.
     */
    fun toDomain(): SurveillanceSmsThreads =
        SurveillanceSmsThreads(total, threads.map { it.toDomain() })
}
