package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alririx.parent.shared.model.SurveillanceKeywordHit
import com.alririx.parent.ui.SurveillanceAlertsUiState
import com.alririx.parent.ui.theme.LocalMascotTokens

// Alerts tab: lays out the filters, feedback and the list of keyword alert
// events in a lazy column.
@Composable
fun SurveillanceAlertsTab(
    state: SurveillanceAlertsUiState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onQueryChange: (String) -> Unit,
    onSeverityChange: (String) -> Unit,
    onCategoryChange: (String) -> Unit,
    onSourceTypeChange: (String) -> Unit,
    onReviewStatusChange: (String) -> Unit,
    onResetFilters: () -> Unit,
    onDaysChange: (Int) -> Unit,
    onReview: (SurveillanceKeywordHit, String) -> Unit,
    onClear: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // filteredEvents is recomputed only when one of these keys changes. Any new field that
    // filteredEvents reads must be added here, or the list keeps showing the old result.
    val visibleEvents = remember(
        state.events,
        state.query,
        state.severity,
        state.category,
        state.sourceType,
        state.reviewStatus,
    ) {
        state.filteredEvents
    }
    // While either a load or a clear is running, the filter panels and the clear button are
    // disabled.
    val actionBusy = state.loading || state.clearing
    val eventsCanChange = state.enabled && state.sourceEnabled
    // Filters require both switches on and at least one loaded event. Once events exist, the
    // filters stay visible even when they match nothing, so the user can undo them.
    val showFilters = eventsCanChange && state.events.isNotEmpty()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The summary panel is always the first item, whatever the load or switch state.
        item(key = "alerts_summary") { AlertsSummaryPanel(state) }
        if (showFilters) {
            item(key = "alerts_search") {
                OutlinedTextField(
                    value = state.query,
                    onValueChange = onQueryChange,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
                    trailingIcon = {
                        if (state.query.isNotEmpty()) {
                            // An empty string clears the query. The clear icon is shown only while
                            // the query is not empty.
                            IconButton(onClick = { onQueryChange("") }) {
                                Icon(Icons.Rounded.Clear, contentDescription = Strings.filterClear)
                            }
                        }
                    },
                    label = { Text(Strings.surveillanceAlertsSearch) },
                )
            }
            item(key = "alerts_period") {
                AlertsPeriodFilterPanel(
                    selectedDays = state.days,
                    enabled = !actionBusy,
                    onSelected = onDaysChange,
                )
            }
            item(key = "alerts_severity") {
                SurveillanceHitFilterPanel(
                    title = Strings.severity,
                    options = state.severityOptions.map { severity ->
                        SurveillanceFilterOption(severity, severityLabel(severity))
                    },
                    selected = state.severity,
                    enabled = !actionBusy,
                    onSelected = onSeverityChange,
                )
            }
            item(key = "alerts_category") {
                SurveillanceHitFilterPanel(
                    title = Strings.surveillanceCategoryFilter,
                    options = state.categoryOptions.map { category ->
                        SurveillanceFilterOption(category, surveillanceCategoryLabel(category))
                    },
                    selected = state.category,
                    enabled = !actionBusy,
                    onSelected = onCategoryChange,
                )
            }
            item(key = "alerts_source") {
                SurveillanceHitFilterPanel(
                    title = Strings.surveillanceSourceFilter,
                    options = state.sourceTypeOptions.mapNotNull { sourceType ->
                        surveillanceSourceFilterLabel(sourceType)?.let { label ->
                            SurveillanceFilterOption(sourceType, label)
                        }
                    },
                    selected = state.sourceType,
                    enabled = !actionBusy,
                    onSelected = onSourceTypeChange,
                )
            }
            item(key = "alerts_review") {
                SurveillanceHitFilterPanel(
                    title = Strings.surveillanceReviewStatusFilter,
                    options = state.reviewStatusOptions.mapNotNull { status ->
                        surveillanceReviewStatusLabel(status)?.let { label ->
                            SurveillanceFilterOption(status, label)
                        }
                    },
                    selected = state.reviewStatus,
                    enabled = !actionBusy,
                    onSelected = onReviewStatusChange,
                )
            }
            // The reset chip appears only while at least one filter is set.
            if (state.hasFilters) {
                item(key = "alerts_reset") {
                    AssistChip(
                        onClick = onResetFilters,
                        label = { Text(Strings.filterReset) },
                        leadingIcon = { Icon(Icons.Rounded.Refresh, contentDescription = null) },
                    )
                }
            }
        }
        // Review and clear errors use separate keys and colors, so both can show at the same time.
        state.reviewError?.let { message ->
            item(key = "alerts_feedback") {
                Surface(
                    color = MaterialTheme.colorScheme.secondaryContainer,
                    shape = RoundedCornerShape(tokens.cornerRadiusDefault),
                ) {
                    Text(
                        text = message,
                        modifier = Modifier.padding(12.dp),
                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                    )
                }
            }
        }
        state.clearError?.let { message ->
            item(key = "alerts_clear_feedback") {
                Surface(
                    color = MaterialTheme.colorScheme.primaryContainer,
                    shape = RoundedCornerShape(tokens.cornerRadiusDefault),
                ) {
                    Text(
                        text = message,
                        modifier = Modifier.padding(12.dp),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
            }
        }
        when {
            // The order of these branches matters. The loading text shows only while nothing is
            // loaded, so a refresh keeps the current list on screen. The "empty" branch comes
            // before "no result", so the reset-filters card appears only when loaded events exist
            // but the filters hide all of them.
            state.loading && state.events.isEmpty() -> {
                item(key = "alerts_loading") {
                    Text(Strings.loadingEllipsis, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            state.loadError -> {
                item(key = "alerts_load_error") {
                    EmptyStateCard(
                        title = Strings.surveillanceAlertsLoadError,
                        meta = Strings.surveillanceAlertsRetryHint,
                        actionLabel = Strings.retry,
                        onAction = onRefresh,
                    )
                }
            }
            !state.sourceEnabled -> {
                item(key = "alerts_source_off") {
                    EmptyStateCard(
                        title = Strings.surveillanceSourceKeywordsDisabledTitle,
                        meta = Strings.surveillanceSourceKeywordsDisabledBody,
                    )
                }
            }
            !state.enabled -> {
                item(key = "alerts_disabled") {
                    EmptyStateCard(
                        title = Strings.surveillanceKeywordsDisabledTitle,
                        meta = Strings.surveillanceKeywordsDisabledBody,
                    )
                }
            }
            state.events.isEmpty() -> {
                item(key = "alerts_empty") {
                    EmptyStateCard(
                        title = Strings.surveillanceAlertsEmptyTitle,
                        meta = Strings.surveillanceAlertsEmptyBody,
                    )
                }
            }
            visibleEvents.isEmpty() -> {
                item(key = "alerts_no_result") {
                    EmptyStateCard(
                        title = Strings.surveillanceAlertsNoResult,
                        actionLabel = Strings.filterReset,
                        onAction = onResetFilters,
                    )
                }
            }
            else -> {
                // Event keys carry the "alert:" prefix so they cannot clash with the fixed item
                // keys in this column. LazyColumn rejects duplicate keys, so each id must appear
                // only once in visibleEvents.
                items(visibleEvents, key = { "alert:${it.id}" }) { hit ->
                    SurveillanceEventCard(
                        hit = hit,
                        busyAlertId = state.reviewBusyAlertId,
                        clearing = state.clearing,
                        onReview = { newStatus -> onReview(hit, newStatus) },
                    )
                }
            }
        }
        // Load more is hidden after a load error or when either switch is off. It is disabled
        // while a page is loading, so repeated taps do not call onLoadMore again.
        if (eventsCanChange && !state.loadError && state.hasMore) {
            item(key = "alerts_more") {
                Button(
                    onClick = onLoadMore,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.loadingMore,
                ) {
                    Text(
                        if (state.loadingMore) Strings.loadingEllipsis
                        else Strings.surveillanceAlertsLoadMore,
                    )
                }
            }
        }
        item(key = "alerts_clear") {
            Button(
                onClick = onClear,
                modifier = Modifier.fillMaxWidth(),
                enabled = !actionBusy &&
                    (state.enabled || state.events.isNotEmpty() || state.loadError),
            ) {
                Text(
                    if (state.clearing) Strings.surveillanceAlertsClearing
                    else Strings.surveillanceAlertsClear,
                )
            }
        }
        item(key = "alerts_note") {
            Surface(
                color = MaterialTheme.colorScheme.surfaceVariant,
                shape = RoundedCornerShape(tokens.cornerRadiusDefault),
            ) {
                Text(
                    Strings.surveillanceAlertsNote,
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun AlertsSummaryPanel(state: SurveillanceAlertsUiState) {
    val tokens = LocalMascotTokens.current
    val visibleTotal = state.visibleEventTotal
    // The filtered footer is used only when filters are active and actually narrow the total. The
    // format string must take its arguments in this order: loaded count, visible count, total. For
    // example, 20 loaded, 5 visible and 120 total give (20, 5, 120).
    val resultFooter = if (state.activeFilterCount > 0 && visibleTotal != state.totalEvents) {
        String.format(
            Strings.surveillanceAlertsFiltered,
            state.events.size,
            visibleTotal,
            state.totalEvents,
        )
    } else {
        String.format(Strings.surveillanceAlertsSummary, visibleTotal)
    }
    Surface(
        color = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(tokens.cornerRadiusDefault),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                Strings.surveillanceAlertsTitle,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                Strings.surveillanceAlertsBody,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Count tiles and the footer need both switches on. Otherwise a single explanation
            // text replaces them.
            if (state.enabled && state.sourceEnabled) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    AlertsCountTile(
                        label = Strings.surveillanceTestCreatedCount,
                        value = state.summary?.recentCreated ?: state.events.size,
                        modifier = Modifier.weight(1f),
                    )
                    AlertsCountTile(
                        label = Strings.surveillanceTestUniqueCount,
                        value = state.summary?.statusCounts?.get("new") ?: state.events.size,
                        modifier = Modifier.weight(1f),
                    )
                }
                Text(
                    resultFooter,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            } else {
                Text(
                    Strings.surveillanceAlertsOffExplain,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun AlertsCountTile(
    label: String,
    value: Int,
    modifier: Modifier = Modifier,
) {
    // The tile background is surfaceVariant at 15% opacity.
    Surface(
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.15f),
        shape = RoundedCornerShape(8.dp),
        modifier = modifier,
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(
                value.toString(),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

@Composable
private fun AlertsPeriodFilterPanel(
    selectedDays: Int,
    enabled: Boolean,
    onSelected: (Int) -> Unit,
) {
    // Options are in days: 30, 90, 180, 365 and 1825, which is 5 × 365.
    SurveillanceHitFilterPanel(
        title = Strings.surveillanceAlertsPeriod,
        options = listOf(
            SurveillanceFilterOption(30, Strings.surveillanceFilterMonth),
            SurveillanceFilterOption(90, Strings.surveillanceFilterQuarter),
            SurveillanceFilterOption(180, Strings.surveillanceFilterHalfYear),
            SurveillanceFilterOption(365, Strings.surveillanceFilterYear),
            SurveillanceFilterOption(1825, Strings.surveillanceFilterFiveYears),
        ),
        selected = selectedDays,
        enabled = enabled,
        onSelected = onSelected,
    )
}
