/*
 * Shows a child's phone use for a chosen range: a total, then one card per day that expands to
 * list the apps used that day. UsageScreen collects the usage and children states, reloads when
 * the child or the child's device changes, and sends range changes through setUsageRange. The
 * expanded days are held as a set of date strings in saveable state. UsageDayItem turns that set
 * into a plain set plus a toggle callback for UsageDaysCard. Every duration is shown in minutes
 * through alertDurationCompactLabel, and integer division drops the leftover seconds.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.shared.model.UsageDay
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.UsageRange
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.alertDurationCompactLabel
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.alririx.parent.shared.model.DeviceUsage

/** The child's phone use over today, the last 7 or the last 30 days, day by day. */
@Composable
fun UsageScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val state by viewModel.usage.collectAsStateWithLifecycle()
    val children by viewModel.children.collectAsStateWithLifecycle()
    // child is null when the children list lacks this id; the subtitle is then omitted and the
    // effect key below becomes null.
    val child = children.firstOrNull { it.id == childId }
    // Expanded days are keyed by each day's date text and held in saveable state, so tapped days
    // are meant to stay open across recreation.
    val expandedDays = rememberSaveable { mutableStateOf(emptySet<String>()) }

    // The child's device id is part of the key, so a change of device for the same child triggers
    // a fresh loadUsage.
    LaunchedEffect(childId, child?.device?.id) { viewModel.loadUsage(childId) }

    Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(title = stringResource(R.string.usage_detail_title), onBack = onBack, subtitle = child?.name)
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chip order follows the declaration order of UsageRange, and the exhaustive when
            // below needs a label for every entry.
            UsageRange.entries.forEach { range ->
                FilterChip(
                    selected = state.range == range,
                    onClick = { viewModel.setUsageRange(childId, range) },
                    label = {
                        Text(stringResource(when (range) {
                            UsageRange.TODAY -> R.string.usage_range_today
                            UsageRange.WEEK -> R.string.usage_range_week
                            UsageRange.MONTH -> R.string.usage_range_month
                        }))
                    },
                )
            }
        }
        // Copying the usage into a local lets the null check in the when smart-cast it for the
        // branches after it.
        val usage = state.usage
        LazyColumn(
            Modifier.fillMaxSize().weight(1f),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // One item whose content follows the state, so the list keeps its shape while it loads.
            item("usage") {
                // A load error is shown before any held usage is considered. A null usage renders
                // nothing, leaving the list blank while loading. Data without hasData gets its own
                // empty state.
                when {
                    state.loadError ->
                        EmptyState(Icons.Filled.BarChart, stringResource(R.string.usage_load_error_title), stringResource(R.string.usage_load_error_body))
                    usage == null -> Unit
                    !usage.hasData ->
                        EmptyState(Icons.Filled.BarChart, stringResource(R.string.usage_empty_title), stringResource(R.string.usage_empty_body))
                    else -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Integer division truncates, so 119 s counts as 1 minute in the total.
                        Text(
                            stringResource(R.string.usage_week_total, alertDurationCompactLabel(usage.totalSeconds / 60)),
                            color = tokens.textPrimary.toComposeColor(),
                            style = MaterialTheme.typography.titleMedium,
                        )
                        UsageDayItem(usage, expandedDays)
                    }
                }
            }
        }
    }
}

/** One card per day, newest first; a tapped day opens the apps used that day. */
@Composable
private fun UsageDaysCard(days: List<UsageDay>, expandedDays: Set<String>, onToggle: (String) -> Unit) {
    val tokens = LocalMascotTokens.current
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Days are sorted by their date text, so newest-first holds only when that text sorts
        // chronologically, as yyyy-MM-dd does.
        days.sortedByDescending { it.date }.forEach { day ->
            MascotCard(Modifier.clickable { onToggle(day.date) }) {
                Row {
                    Text(day.date, Modifier.weight(1f), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
                    Text(alertDurationCompactLabel(day.totalSeconds / 60), color = tokens.textSecondary.toComposeColor())
                }
                // App rows appear only for expanded days. An expanded day with no apps shows a
                // notice instead, so the tap still visibly does something.
                if (day.date in expandedDays) {
                    if (day.apps.isEmpty()) {
                        Text(stringResource(R.string.usage_day_empty), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                    }
                    // Apps are listed with the most foreground time first; ties keep their
                    // incoming order because the sort is stable.
                    day.apps.sortedByDescending { it.foregroundSeconds }.forEach { app ->
                        Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
                            // A blank app label falls back to the package name, so every row has a
                            // name.
                            Text(app.label.ifBlank { app.packageName }, Modifier.weight(1f), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                            Text(alertDurationCompactLabel(app.foregroundSeconds / 60), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A tapped date is removed from the set when present and added otherwise, so a second tap on a
 * card closes it again.
 */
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
