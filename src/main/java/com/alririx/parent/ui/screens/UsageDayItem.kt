package com.alririx.parent.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.alririx.parent.shared.model.DeviceUsage

@Composable
private fun LazyItemScope.UsageDayItem(
    usage: DeviceUsage,
    expandedDays: MutableState<Set<String>>,
) {
    // The remembered toggle reads expandedDays.value on each call, so it stays current; assigning
    // a new set each time triggers recomposition.
    UsageDaysCard(
        days = usage.days,
        expandedDays = expandedDays.value,
        onToggle = remember {
            { date: String ->
                expandedDays.value =
                    if (date in expandedDays.value) expandedDays.value - date
                    else expandedDays.value + date
            }
        },
    )
}
