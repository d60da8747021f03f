/*
 * Holds one day's summary as a kotlinx-serializable record whose generatedAt field maps to the
 * JSON key "generated_at".
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding falls back to defaults when child, places, events or notes are absent, but fails when
 * any field without a default is missing.
 */
@Serializable
data class DaySummary(
    val date: String,
    val timezone: String,
    @SerialName("generated_at") val generatedAt: String,
    val child: DaySummaryChild = DaySummaryChild(),
    val device: DaySummaryDevice,
    val window: DaySummaryWindow,
    val totals: DaySummaryTotals,
    val places: List<DaySummaryPlace> = emptyList(),
    val events: List<DaySummaryEvent> = emptyList(),
    val flags: DaySummaryFlags,
    val notes: List<String> = emptyList(),
)
