package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R

/**
 * Sorting first lets unordered input such as 3, 1, 2 still show as a range.
 */
@Composable
private fun presetDayGroupLabel(days: List<Int>): String {
    val sorted = days.sorted()
    return when {
        // This counts entries rather than distinct days, so any seven values, even duplicates,
        // read as every day.
        sorted.size == 7 -> stringResource(R.string.security_schedule_days_all)
        sorted.size == 1 -> dayLongLabel(sorted.first())
        // Consecutive days are shown as a range.
        sorted.zipWithNext().all { (first, second) -> second == first + 1 } -> "${dayShortLabel(sorted.first())}–${dayShortLabel(sorted.last())}"
        else -> sorted.map { dayShortLabel(it) }.joinToString(" · ")
    }
}
