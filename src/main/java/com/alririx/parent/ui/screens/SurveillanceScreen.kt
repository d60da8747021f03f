package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.shared.model.SurveillanceCall
import com.alririx.parent.shared.model.SurveillanceEvent
import com.alririx.parent.shared.model.SurveillanceWebEvent
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.SurveillanceCallsUiState
import com.alririx.parent.ui.SurveillanceUiState
import com.alririx.parent.ui.SurveillanceWebUiState
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/** The sources a parent can switch on, each with its label. */
private val SURVEILLANCE_SOURCES = listOf(
    "notifications" to R.string.surveillance_source_notifications,
    "keywords" to R.string.surveillance_source_keywords,
    "searches" to R.string.surveillance_source_searches,
    "web" to R.string.surveillance_tab_web,
    "calls" to R.string.surveillance_source_calls,
)

/** Period chips of the web and calls tabs, in days. */
private val PERIODS = listOf(1, 7, 30)

/**
 * Surveillance of one child's phone: its settings (which sources are watched), then one tab per
 * source: notifications, keyword alerts, searches, web and calls. Each tab loads when opened.
 */
@Composable
fun SurveillanceScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val children by viewModel.children.collectAsStateWithLifecycle()
    val child = children.firstOrNull { it.id == childId }
    val deviceId = child?.device?.id.orEmpty()
    var tab by rememberSaveable { mutableStateOf("sources") }
    var keywordsTab by rememberSaveable { mutableStateOf(SurveillanceKeywordsTab.ALERTS) }
    val state by viewModel.surveillance.collectAsStateWithLifecycle()
    val alerts by viewModel.surveillanceAlerts.collectAsStateWithLifecycle()
    val searches by viewModel.surveillanceSearches.collectAsStateWithLifecycle()
    val web by viewModel.surveillanceWeb.collectAsStateWithLifecycle()
    val calls by viewModel.surveillanceCalls.collectAsStateWithLifecycle()

    LaunchedEffect(childId, deviceId) {
        if (deviceId.isNotBlank()) viewModel.loadSurveillance(childId, deviceId)
    }
    LaunchedEffect(tab, deviceId) {
        if (deviceId.isBlank()) return@LaunchedEffect
        when (tab) {
            "alerts" -> viewModel.loadSurveillanceAlerts(childId, deviceId)
            "searches" -> viewModel.loadSurveillanceSearches(childId, deviceId)
            "web" -> viewModel.loadSurveillanceWeb(childId, deviceId)
            "calls" -> viewModel.loadSurveillanceCalls(childId, deviceId)
        }
    }

    Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(title = stringResource(R.string.surveillance_title), onBack = onBack, subtitle = child?.name)
        when {
            child == null -> EmptyState(
                icon = Icons.Filled.PhoneAndroid,
                title = stringResource(R.string.child_not_found_title),
                body = stringResource(R.string.child_not_found_body),
                modifier = Modifier.padding(24.dp),
            )
            deviceId.isBlank() -> EmptyState(
                icon = Icons.Filled.PhoneAndroid,
                title = stringResource(R.string.surveillance_no_device_title),
                body = stringResource(R.string.surveillance_no_device_body),
                modifier = Modifier.padding(24.dp),
            )
            else -> {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item(key = "sources") { SourcesTabChip(tab) { tab = it }.content(this) }
                    item(key = "notifications") { TabChip(tab, "notifications", R.string.surveillance_tab_notifications) { tab = it } }
                    item(key = "alerts") { AlertsTabChip(tab) { tab = it }.content(this) }
                    item(key = "searches") { TabChip(tab, "searches", R.string.surveillance_tab_searches) { tab = it } }
                    item(key = "web") { TabChip(tab, "web", R.string.surveillance_tab_web) { tab = it } }
                    item(key = "calls") { TabChip(tab, "calls", R.string.surveillance_tab_calls) { tab = it } }
                }
                when (tab) {
                    "sources" -> SurveillanceSourcesTab(state) { source, on -> viewModel.setSurveillanceSource(childId, deviceId, source, on) }
                    "notifications" -> SurveillanceEventsTab(state, viewModel::setSurveillanceFilters) { viewModel.loadSurveillance(childId, deviceId) }
                    "alerts" -> Column {
                        SurveillanceKeywordsTabs(keywordsTab, alerts.summary.new) { keywordsTab = it }
                        if (keywordsTab == SurveillanceKeywordsTab.KEYWORDS) {
                            SurveillanceKeywordsList(state)
                        } else {
                            SurveillanceAlertsTab(
                                state = alerts,
                                onRefresh = { viewModel.loadSurveillanceAlerts(childId, deviceId) },
                                onLoadMore = { viewModel.loadSurveillanceAlerts(childId, deviceId, more = true) },
                                onQueryChange = { q -> viewModel.updateSurveillanceAlertFilters { it.copy(query = q) } },
                                onSeverityChange = { v -> viewModel.updateSurveillanceAlertFilters { it.copy(severity = v) } },
                                onCategoryChange = { v -> viewModel.updateSurveillanceAlertFilters { it.copy(category = v) } },
                                onSourceTypeChange = { v -> viewModel.updateSurveillanceAlertFilters { it.copy(sourceType = v) } },
                                onReviewStatusChange = { v -> viewModel.updateSurveillanceAlertFilters { it.copy(reviewStatus = v) } },
                                onResetFilters = {
                                    viewModel.updateSurveillanceAlertFilters { it.copy(query = "", severity = "", category = "", sourceType = "", reviewStatus = "") }
                                },
                                onDaysChange = { days -> viewModel.loadSurveillanceAlerts(childId, deviceId, days) },
                                onReview = { hit, status -> viewModel.reviewKeywordHit(childId, deviceId, hit.id, status) },
                                onClear = { viewModel.clearSurveillanceAlerts(childId, deviceId) },
                            )
                        }
                    }
                    "searches" -> SurveillanceSearchesTab(
                        state = searches,
                        onRefresh = { viewModel.loadSurveillanceSearches(childId, deviceId) },
                        onLoadMore = { viewModel.loadSurveillanceSearches(childId, deviceId, more = true) },
                        onQueryChange = { q -> viewModel.updateSurveillanceSearchFilters { it.copy(query = q) } },
                        onAppChange = { app -> viewModel.updateSurveillanceSearchFilters { it.copy(app = if (app == "all") "" else app) } },
                        onKeywordOnlyChange = { only -> viewModel.updateSurveillanceSearchFilters { it.copy(keywordOnly = only) } },
                        onResetFilters = { viewModel.updateSurveillanceSearchFilters { it.copy(query = "", app = "", keywordOnly = false) } },
                        onDaysChange = { days -> viewModel.loadSurveillanceSearches(childId, deviceId, days) },
                    )
                    "web" -> SurveillanceWebTab(web, viewModel::updateSurveillanceWebFilters) { days -> viewModel.loadSurveillanceWeb(childId, deviceId, days) }
                    "calls" -> SurveillanceCallsTab(calls, viewModel::updateSurveillanceCallFilters) { days -> viewModel.loadSurveillanceCalls(childId, deviceId, days) }
                }
            }
        }
    }
}

@Composable
private fun TabChip(selected: String, key: String, label: Int, onSelect: (String) -> Unit) {
    FilterChip(selected = selected == key, onClick = { onSelect(key) }, label = { Text(stringResource(label)) })
}

@Composable
private fun SurveillanceSourcesTab(state: SurveillanceUiState, onToggle: (String, Boolean) -> Unit) {
    val tokens = LocalMascotTokens.current
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item(key = "head") {
            MascotCard {
                Text(stringResource(R.string.surveillance_sources_title), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
                Text(stringResource(R.string.surveillance_sources_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.padding(top = 6.dp))
                TonePill(
                    stringResource(if (state.enabled) R.string.surveillance_status_enabled else R.string.surveillance_status_disabled),
                    (if (state.enabled) tokens.success else tokens.textSecondary).toComposeColor().soft(0.16f),
                    (if (state.enabled) tokens.success else tokens.textSecondary).toComposeColor(),
                )
            }
        }
        when {
            state.loading && state.settings == null -> item(key = "loading") { SurveillanceLoadingBox() }
            state.loadError -> item(key = "error") { SurveillanceLoadErrorCard(stringResource(R.string.surveillance_sources_load_error)) { } }
            else -> {
                state.settingsError?.let { error ->
                    item(key = "save-error") {
                        Text(stringResource(R.string.surveillance_sources_save_error) + " " + childActionErrorMessage(error), color = tokens.danger.toComposeColor())
                    }
                }
                items(SURVEILLANCE_SOURCES, key = { it.first }) { (source, label) ->
                    MascotCard(paddingDp = 12) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(stringResource(label), Modifier.weight(1f), color = tokens.textPrimary.toComposeColor())
                            Switch(
                                checked = state.settings?.sourceEnabled(source) == true,
                                onCheckedChange = { onToggle(source, it) },
                                enabled = state.settings != null && !state.settingsSaving,
                            )
                        }
                    }
                }
                item(key = "note") {
                    Text(stringResource(R.string.surveillance_source_note), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
private fun SurveillanceEventsTab(state: SurveillanceUiState, onFilters: (String, String, String) -> Unit, onRetry: () -> Unit) {
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (state.events.isNotEmpty()) {
            item(key = "search") {
                SurveillanceSearchBox(state.query, { onFilters(it, state.category, state.app) }, stringResource(R.string.surveillance_search_hint))
            }
            item(key = "apps") {
                SurveillanceChipRow(
                    listOf(stringResource(R.string.surveillance_filter_app_all) to "") + state.apps.map { it to it },
                    state.app, enabled = true, onSelected = { onFilters(state.query, state.category, it) },
                )
            }
        }
        val events = state.filteredEvents
        when {
            state.loading && state.events.isEmpty() -> item(key = "loading") { SurveillanceLoadingBox() }
            state.loadError -> item(key = "error") { SurveillanceLoadErrorCard(stringResource(R.string.surveillance_load_error), onRetry) }
            !state.enabled && state.events.isEmpty() -> item(key = "disabled") {
                EmptyStateCard(stringResource(R.string.surveillance_disabled_title), stringResource(R.string.surveillance_disabled_body))
            }
            state.events.isEmpty() -> item(key = "empty") {
                EmptyStateCard(stringResource(R.string.surveillance_empty_title), stringResource(R.string.surveillance_empty_body))
            }
            events.isEmpty() -> item(key = "no-result") {
                EmptyStateCard(stringResource(R.string.surveillance_no_result_title), stringResource(R.string.surveillance_no_result_body))
            }
            else -> items(events, key = { "event:${it.id}" }) { SurveillanceEventRow(it) }
        }
    }
}

@Composable
private fun SurveillanceEventRow(event: SurveillanceEvent) {
    val tokens = LocalMascotTokens.current
    MascotCard(paddingDp = 12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TonePill(event.displayApp.ifBlank { stringResource(R.string.surveillance_unknown_app) }, tokens.secondary.toComposeColor().soft(0.16f), tokens.secondary.toComposeColor())
            Spacer(Modifier.weight(1f))
            surveillanceDateLabel(event.postedAt)?.let { Text(it, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall) }
        }
        Text(event.displayTitle.ifBlank { stringResource(R.string.surveillance_untitled) }, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
        if (event.sender.isNotBlank()) Text(event.sender, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
        if (event.excerpt.isNotBlank() && event.excerpt != event.displayTitle) {
            Text(event.excerpt, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The watched keywords and categories, as the settings name them. */
@Composable
private fun SurveillanceKeywordsList(state: SurveillanceUiState) {
    val tokens = LocalMascotTokens.current
    val settings = state.settings
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(settings?.keywordCategories.orEmpty(), key = { "category:$it" }) { category ->
            TonePill(keywordCategoryLabel(category), tokens.secondary.toComposeColor().soft(0.16f), tokens.secondary.toComposeColor())
        }
        items(settings?.keywords.orEmpty(), key = { "keyword:$it" }) { keyword ->
            Text(keyword, color = tokens.textPrimary.toComposeColor())
        }
    }
}

@Composable
private fun PeriodChips(days: Int, enabled: Boolean, onDays: (Int) -> Unit) {
    SurveillanceChipRow(PERIODS.map { stringResource(R.string.surveillance_calls_days, it) to it }, days, enabled, onDays)
}

@Composable
private fun SurveillanceWebTab(state: SurveillanceWebUiState, onFilters: (String, String) -> Unit, onDays: (Int) -> Unit) {
    val tokens = LocalMascotTokens.current
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item(key = "summary") {
            SurveillanceFeatureSummary(
                icon = Icons.Rounded.Language,
                eyebrow = stringResource(R.string.surveillance_tab_web),
                title = stringResource(R.string.surveillance_web_summary_title, state.days),
                subtitle = stringResource(R.string.surveillance_web_breakdown, state.pageCount, state.searchCount),
                color = tokens.secondary.toComposeColor(),
            )
        }
        item(key = "period") { PeriodChips(state.days, !state.loading, onDays) }
        if (state.events.isNotEmpty()) {
            item(key = "search") { SurveillanceSearchBox(state.query, { onFilters(it, state.kind) }, stringResource(R.string.surveillance_web_search_hint)) }
            item(key = "kind") {
                SurveillanceChipRow(
                    listOf(
                        stringResource(R.string.surveillance_filter_all) to "",
                        stringResource(R.string.surveillance_web_kind_pages) to "url",
                        stringResource(R.string.surveillance_web_kind_searches) to "search",
                    ),
                    state.kind, enabled = true, onSelected = { onFilters(state.query, it) },
                )
            }
        }
        val events = state.filteredEvents
        when {
            state.loading && state.events.isEmpty() -> item(key = "loading") { SurveillanceLoadingBox() }
            state.loadError -> item(key = "error") { SurveillanceLoadErrorCard(stringResource(R.string.surveillance_web_load_error)) { onDays(state.days) } }
            !state.enabled -> item(key = "disabled") {
                EmptyStateCard(stringResource(R.string.surveillance_web_disabled_title), stringResource(R.string.surveillance_web_disabled_body))
            }
            state.events.isEmpty() -> item(key = "empty") {
                EmptyStateCard(stringResource(R.string.surveillance_web_empty_title), stringResource(R.string.surveillance_web_empty_body))
            }
            events.isEmpty() -> item(key = "no-result") { EmptyStateCard(stringResource(R.string.surveillance_web_no_result_body)) }
            else -> items(events, key = { "web:${it.id}" }) { WebRow(it) }
        }
    }
}

@Composable
private fun WebRow(event: SurveillanceWebEvent) {
    val tokens = LocalMascotTokens.current
    MascotCard(paddingDp = 12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TonePill(
                stringResource(if (event.isSearch) R.string.surveillance_web_label_search else R.string.surveillance_web_label_page),
                tokens.secondary.toComposeColor().soft(0.16f), tokens.secondary.toComposeColor(),
            )
            Spacer(Modifier.width(6.dp))
            Text(event.domain, Modifier.weight(1f), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
            surveillanceDateLabel(event.occurredAt)?.let { Text(it, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall) }
        }
        if (event.isSearch && event.queryText.isNotBlank()) {
            Text(stringResource(R.string.surveillance_web_query_label, event.queryText), color = tokens.textPrimary.toComposeColor())
        } else if (event.hasPath) {
            Text(event.path, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
private fun SurveillanceCallsTab(
    state: SurveillanceCallsUiState,
    onFilters: ((SurveillanceCallsUiState) -> SurveillanceCallsUiState) -> Unit,
    onDays: (Int) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    var contacts by rememberSaveable { mutableStateOf(false) }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item(key = "summary") {
            MascotCard {
                Text(stringResource(R.string.surveillance_calls_summary_title, state.days), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    SurveillanceStat(state.summary.total, stringResource(R.string.surveillance_calls_stat_calls), Modifier.weight(1f))
                    SurveillanceStat(state.summary.missed, stringResource(R.string.surveillance_calls_stat_missed), Modifier.weight(1f))
                    SurveillanceStat(state.summary.unknown, stringResource(R.string.surveillance_calls_stat_masked), Modifier.weight(1f))
                    SurveillanceStat(state.summary.totalDurationSeconds / 60, stringResource(R.string.surveillance_calls_stat_duration), Modifier.weight(1f))
                }
            }
        }
        item(key = "period") { PeriodChips(state.days, !state.loading, onDays) }
        item(key = "view") {
            SurveillanceChipRow(
                listOf(stringResource(R.string.surveillance_calls_view_calls) to false, stringResource(R.string.surveillance_calls_view_contacts) to true),
                contacts, enabled = true, onSelected = { contacts = it },
            )
        }
        if (state.events.isNotEmpty()) {
            item(key = "search") { SurveillanceSearchBox(state.query, { q -> onFilters { it.copy(query = q) } }, stringResource(R.string.surveillance_calls_search_hint)) }
        }
        when {
            state.loading && state.events.isEmpty() -> item(key = "loading") { SurveillanceLoadingBox() }
            state.loadError -> item(key = "error") { SurveillanceLoadErrorCard(stringResource(R.string.surveillance_calls_load_error)) { onDays(state.days) } }
            !state.sourceEnabled -> item(key = "source-off") {
                EmptyStateCard(stringResource(R.string.surveillance_calls_source_off_title), stringResource(R.string.surveillance_calls_source_off_body))
            }
            !state.enabled -> item(key = "disabled") {
                EmptyStateCard(stringResource(R.string.surveillance_calls_disabled_title), stringResource(R.string.surveillance_calls_disabled_body))
            }
            state.permissionDenied -> item(key = "permission") {
                EmptyStateCard(stringResource(R.string.surveillance_calls_permission_title), stringResource(R.string.surveillance_calls_permission_body))
            }
            state.events.isEmpty() -> item(key = "empty") {
                EmptyStateCard(stringResource(R.string.surveillance_calls_empty_title), stringResource(R.string.surveillance_calls_empty_body))
            }
            contacts -> items(state.filteredContacts, key = { "contact:${it.number}" }) { contact ->
                MascotCard(paddingDp = 12) {
                    Text(contact.displayName, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
                    Text(
                        stringResource(R.string.surveillance_calls_contact_calls, contact.calls) + " · " +
                            stringResource(R.string.surveillance_calls_contact_missed, contact.missed),
                        color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            state.filteredEvents.isEmpty() -> item(key = "no-result") { EmptyStateCard(stringResource(R.string.surveillance_calls_no_result_body)) }
            else -> items(state.filteredEvents, key = { "call:${it.id}" }) { CallRow(it) }
        }
    }
}

@Composable
private fun CallRow(call: SurveillanceCall) {
    val tokens = LocalMascotTokens.current
    MascotCard(paddingDp = 12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                call.displayName.ifBlank { stringResource(R.string.surveillance_calls_masked) },
                Modifier.weight(1f), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall,
            )
            if (call.isUnknownCaller) {
                TonePill(stringResource(R.string.surveillance_calls_unknown_badge), tokens.warning.toComposeColor().soft(0.16f), tokens.warning.toComposeColor())
            }
        }
        Text(
            listOfNotNull(
                callTypeLabel(call.callType),
                stringResource(R.string.surveillance_duration_minute, call.durationSeconds / 60, call.durationSeconds % 60),
                surveillanceDateLabel(call.occurredAt),
            ).joinToString(" · "),
            color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun callTypeLabel(type: String): String = stringResource(
    when (type) {
        "incoming" -> R.string.surveillance_call_type_incoming
        "outgoing" -> R.string.surveillance_call_type_outgoing
        "missed" -> R.string.surveillance_call_type_missed
        "rejected" -> R.string.surveillance_call_type_rejected
        "blocked" -> R.string.surveillance_call_type_blocked
        "voicemail" -> R.string.surveillance_call_type_voicemail
        else -> R.string.surveillance_call_type_other
    },
)
