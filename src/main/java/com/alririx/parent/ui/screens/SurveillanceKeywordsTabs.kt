/*
 * Renders the parent's screens for a child device's monitored searches and keyword alerts. The
 * searches tab and the alerts tab are each a LazyColumn built only from a UI state object and
 * callbacks. Each tab shows a summary card first, then filter rows when data can be shown, then
 * exactly one body branch picked by a fixed priority of loading, error, disabled and empty checks,
 * then an optional load-more footer and a closing note. The composables keep no state of their own
 * beyond remembered filtered lists and chip-row scroll positions, and every user change goes back
 * out through a callback. A header switches between the alerts and keywords sub-tabs. Label
 * helpers near the end turn server codes for category, severity, source, review status and app
 * into display text, with a fallback for unknown codes, and shared chip, search-box and
 * status-card pieces serve both tabs.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.ManageSearch
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.SurveillanceKeywordHit
import com.alririx.parent.shared.model.SurveillanceSearch
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.SurveillanceAlertsUiState
import com.alririx.parent.ui.SurveillanceSearchesUiState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.SecondaryTextAction
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.parseServerDate
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor
import java.text.DateFormat

// The searches tab: the search list, its filters, its status rows and its footer.
@Composable
fun SurveillanceSearchesTab(
    state: SurveillanceSearchesUiState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onQueryChange: (String) -> Unit,
    onAppChange: (String) -> Unit,
    onKeywordOnlyChange: (Boolean) -> Unit,
    onResetFilters: () -> Unit,
    onDaysChange: (Int?) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // The list is cached across recompositions and reread from state.filteredEvents only when one
    // of the four keys changes: a new events list, the query, the app or keywordOnly. The summary
    // item does not use this cache; it reads filteredEvents directly.
    val filtered: List<SurveillanceSearch> = remember(state.events, state.query, state.app, state.keywordOnly) {
        state.filteredEvents
    }
    // While state.loading is true, every chip row below is disabled, so no period, app or option
    // change can be sent until the load finishes.
    val busy = state.loading
    // Data is only shown when the feature, its source and the permission are all in place.
    val dataVisible = state.enabled && state.sourceEnabled && !state.permissionDenied
    // Filter rows need visible data and at least one loaded event. With zero events they stay
    // hidden even when hasFilters is true, and the body branch below explains the empty list
    // instead.
    val filtersVisible = dataVisible && state.events.isNotEmpty()

    // Every item has a stable string key. List rows carry a "search:" prefix so an event id can
    // never collide with the fixed section keys, and Compose requires all keys in one lazy column
    // to be unique.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The summary is always the first row, whatever the loading, error or permission state.
        item(key = "searches_summary") { SearchesSummaryItem(state) }
        if (filtersVisible) {
            item(key = "searches_search") { SearchesSearchItem(state, onQueryChange) }
            item(key = "searches_period") { SearchesPeriodItem(state, busy, onDaysChange) }
            item(key = "searches_apps") { SearchesAppsItem(state, busy, onAppChange) }
            item(key = "searches_options") { SearchesOptionsItem(state, busy, onKeywordOnlyChange) }
            // The reset row only appears when some filter differs from its default, as reported by
            // hasFilters.
            if (state.hasFilters) {
                item(key = "searches_reset") { SearchesResetItem(onResetFilters, tokens) }
            }
        }
        when {
            // Exactly one body branch is emitted, tried in this order: first load with nothing
            // loaded, load error, source off, feature off, permission denied, no events, no match,
            // list. For example, loadError true together with sourceEnabled false shows the retry
            // card, not the source-off card, and a refresh while events are already loaded skips
            // the loading row and keeps the list.
            state.loading && state.events.isEmpty() ->
                item(key = "searches_loading") { SearchesLoadingItem() }
            state.loadError ->
                item(key = "searches_load_error") { SearchesLoadErrorItem(onRefresh) }
            // The source check comes before the feature check, so when both are off the source-off
            // message is the one shown.
            !state.sourceEnabled ->
                item(key = "searches_source_off") { SearchesSourceOffItem() }
            !state.enabled ->
                item(key = "searches_disabled") { SearchesDisabledItem() }
            // This branch is reached only when source and feature are both enabled but the
            // permission flag is set.
            state.permissionDenied ->
                item(key = "searches_permission") { SearchesPermissionItem() }
            // Reached only after loading finished and all three gates passed, so an empty list
            // here means the period holds no events.
            state.events.isEmpty() ->
                item(key = "searches_empty") { SearchesEmptyItem() }
            // Events exist but the filters exclude every one of them, so this row offers the reset
            // callback instead of the list.
            filtered.isEmpty() ->
                item(key = "searches_no_result") { SearchesNoResultItem(onResetFilters) }
            else ->
                items(filtered, key = { "search:${it.id}" }) { search ->
                    SurveillanceSearchCard(search)
                }
        }
        // The footer needs the same three gates as the data plus no load error and hasMore. It
        // follows whichever body branch matched, so it still appears, for example, when loaded
        // events exist but none match the filters.
        if (dataVisible && !state.loadError && state.hasMore) {
            item(key = "searches_more") { SearchesMoreItem(state, onLoadMore) }
        }
        // The explanatory note always closes the list.
        item(key = "searches_note") { SearchesNoteItem(tokens) }
    }
}

@Composable
private fun SearchesSummaryItem(state: SurveillanceSearchesUiState) {
    // The counts read state.filteredEvents at render time. With 1 of 5 events matching, the
    // subtitle reads "1 resultado de 5"; with 3 of 5 it reads "3 resultados de 5". When no events
    // are loaded, the fixed empty sentence replaces both numbers.
    SurveillanceFeatureSummary(
        icon = Icons.Rounded.ManageSearch,
        eyebrow = "Buscas",
        title = "Assuntos consultados pelo celular da crianca.",
        subtitle = if (state.events.isEmpty()) {
            "Nenhum historico encontrado ainda."
        } else {
            "${state.filteredEvents.size} resultado${if (state.filteredEvents.size == 1) "" else "s"} de ${state.events.size}"
        },
        color = BrightOrange,
    )
}

@Composable
private fun SearchesSearchItem(
    state: SurveillanceSearchesUiState,
    onQueryChange: (String) -> Unit,
) {
    // The query is forwarded on every keystroke; no delay or batching is applied at this level.
    SurveillanceSearchBox(
        value = state.query,
        onValueChange = onQueryChange,
        placeholder = "Buscar termo ou pagina",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
    )
}

@Composable
private fun SearchesPeriodItem(
    state: SurveillanceSearchesUiState,
    loading: Boolean,
    onDaysChange: (Int?) -> Unit,
) {
    // Each chip carries a day count, and "Tudo" carries null. The null chip is selected exactly
    // when state.days is null, because SurveillanceChipRow compares values with ==. Tapping the
    // chip that is already selected sends nothing, so it never requests the same period again.
    SurveillanceChipRow(
        chips = listOf("Hoje" to 1, "7 dias" to 7, "30 dias" to 30, "Tudo" to null),
        selectedValue = state.days,
        enabled = !loading,
        onSelected = { value ->
            if (value != state.days) onDaysChange(value)
        },
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    )
}

@Composable
private fun SearchesAppsItem(
    state: SurveillanceSearchesUiState,
    loading: Boolean,
    onAppChange: (String) -> Unit,
) {
    // A fixed "all" chip comes first, then chips for only the first four available apps. With six
    // apps, the fifth and sixth cannot be picked from this row, and if state.app holds one of them
    // no chip shows as selected. Labels come from searchAppLabel, so any code outside its list
    // shows the generic "other" label.
    SurveillanceChipRow(
        chips = listOf("Todos" to "all") + state.availableApps.take(4).map { packageName ->
            packageName.toReadableAppName() to packageName
        },
        selectedValue = state.app,
        enabled = !loading,
        onSelected = onAppChange,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    )
}

@Composable
private fun SearchesOptionsItem(
    state: SurveillanceSearchesUiState,
    loading: Boolean,
    onKeywordOnlyChange: (Boolean) -> Unit,
) {
    // The boolean is encoded as two string values for the chip row and decoded on selection.
    // Unlike the period row, tapping the already-selected chip calls back again with the same
    // value.
    SurveillanceChipRow(
        chips = listOf("Todos" to "all", "Com palavras" to "keywords"),
        selectedValue = if (state.keywordOnly) "keywords" else "all",
        enabled = !loading,
        onSelected = { mode -> onKeywordOnlyChange(mode == "keywords") },
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    )
}

@Composable
private fun SearchesResetItem(
    onResetFilters: () -> Unit,
    tokens: ThemeTokens,
) {
    // The button label uses the theme's primary color and is reached through the reset row shown
    // only when hasFilters is true.
    TextButton(
        onClick = onResetFilters,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
    ) {
        Text(
            text = "Limpar filtros",
            color = tokens.primary.toComposeColor(),
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.ExtraBold),
        )
    }
}

@Composable
private fun SearchesLoadingItem() {
    // A spinner box followed by title and subtitle texts, used only for the first load when no
    // events are loaded yet.
    SurveillanceLoadingState(
        title = "Carregando buscas",
        subtitle = "Aguarde um instante.",
    )
}

@Composable
private fun SearchesLoadErrorItem(onRefresh: () -> Unit) {
    // The error card's action calls onRefresh, so retrying restarts the full load rather than
    // fetching the next page.
    SurveillanceErrorState(
        title = "Nao foi possivel carregar",
        subtitle = "Verifique a conexao e tente novamente.",
        actionLabel = "Tentar novamente",
        onAction = onRefresh,
    )
}

@Composable
private fun SearchesSourceOffItem() {
    SurveillanceStatusState(
        icon = Icons.Rounded.SearchOff,
        title = "Buscas nao reunidas",
        subtitle = "Ative a funcionalidade.",
    )
}

@Composable
private fun SearchesDisabledItem() {
    SurveillanceStatusState(
        icon = Icons.Rounded.SearchOff,
        title = "Celular sem acesso",
        subtitle = "Autorize no celular da crianca.",
    )
}

/**
 * The settings icon sets this state apart from the two search-off states above.
 */
@Composable
private fun SearchesPermissionItem() {
    SurveillanceStatusState(
        icon = Icons.Rounded.Settings,
        title = "Sem registros",
        subtitle = "A permissao pode estar ausente.",
    )
}

@Composable
private fun SearchesEmptyItem() {
    SurveillanceStatusState(
        icon = Icons.Rounded.ManageSearch,
        title = "Sem buscas",
        subtitle = "Nenhum evento neste periodo.",
    )
}

@Composable
private fun SearchesNoResultItem(onResetFilters: () -> Unit) {
    // The only status row here with an action; it resets the filters that hid every loaded event.
    SurveillanceStatusState(
        icon = Icons.Rounded.Search,
        title = "Nenhuma busca encontrada",
        subtitle = "Nenhum item combina com os filtros.",
        actionLabel = "Limpar filtros",
        onAction = onResetFilters,
    )
}

/**
 * A load-more failure arrives as an error text placed above the action, so the user retries from
 * the same footer; no error text is passed while the failure flag is false.
 */
@Composable
private fun SearchesMoreItem(
    state: SurveillanceSearchesUiState,
    onLoadMore: () -> Unit,
) {
    // While a page is loading the footer shows only its spinner, so it cannot start a second load.
    SurveillanceLoadMore(
        loading = state.loadingMore,
        errorText = if (state.loadMoreError) "Nao foi possivel carregar mais." else null,
        actionText = "Carregar mais",
        onLoadMore = onLoadMore,
    )
}

@Composable
private fun SearchesNoteItem(tokens: ThemeTokens) {
    // Fixed note text with no state input, drawn in the theme's secondary text color.
    Text(
        text = "Termos ficam em rascunho ate a confirmacao.",
        color = tokens.textSecondary.toComposeColor(),
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 2.dp, vertical = 4.dp),
    )
}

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
    // Reread from state.filteredEvents only when events or one of the five listed filter inputs
    // changes: query, severity, category, source type or review status.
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
    // Filter chips and the clear button are locked while either a load or a clear runs, so neither
    // a filter change nor a second clear can be sent during one of them.
    val actionBusy = state.loading || state.clearing
    // Unlike the searches tab, there is no permission gate here: filters, the load-more button and
    // the summary counts depend only on the feature and its source being enabled.
    val eventsCanChange = state.enabled && state.sourceEnabled
    val showFilters = eventsCanChange && state.events.isNotEmpty()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(key = "alerts_summary") { AlertsSummaryPanel(state) }
        if (showFilters) {
            item(key = "alerts_search") {
                // The field is built inline rather than with SurveillanceSearchBox because it
                // needs a trailing clear icon.
                OutlinedTextField(
                    value = state.query,
                    onValueChange = onQueryChange,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
                    trailingIcon = {
                        if (state.query.isNotEmpty()) {
                            // Clearing sends an empty string through the same callback used for
                            // typing; the icon exists only while the query is non-empty.
                            IconButton(onClick = { onQueryChange("") }) {
                                Icon(Icons.Rounded.Clear, contentDescription = Strings.filterClear)
                            }
                        }
                    },
                    label = { Text(Strings.surveillanceAlertsSearch) },
                )
            }
            item(key = "alerts_period") {
                // Here days is a non-null Int, unlike the searches tab, so there is no "all time"
                // choice; the widest option is 1825 days.
                AlertsPeriodFilterPanel(
                    selectedDays = state.days,
                    enabled = !actionBusy,
                    onSelected = onDaysChange,
                )
            }
            item(key = "alerts_severity") {
                // Each filter panel lists only the option codes present in the state, each
                // labelled by the matching helper. Unknown codes get that helper's fallback label,
                // so two unknown severities would show two chips with the same "info" text.
                SurveillanceHitFilterPanel(
                    title = Strings.severity,
                    options = state.severityOptions.map { severity ->
                        SurveillanceFilterOption(severity, keywordSeverityLabel(severity))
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
                        SurveillanceFilterOption(category, keywordCategoryLabel(category))
                    },
                    selected = state.category,
                    enabled = !actionBusy,
                    onSelected = onCategoryChange,
                )
            }
            item(key = "alerts_source") {
                SurveillanceHitFilterPanel(
                    title = Strings.surveillanceSourceFilter,
                    options = state.sourceTypeOptions.map { sourceType ->
                        SurveillanceFilterOption(sourceType, keywordSourceLabel(sourceType))
                    },
                    selected = state.sourceType,
                    enabled = !actionBusy,
                    onSelected = onSourceTypeChange,
                )
            }
            item(key = "alerts_review") {
                SurveillanceHitFilterPanel(
                    title = Strings.surveillanceReviewStatusFilter,
                    options = state.reviewStatusOptions.map { status ->
                        SurveillanceFilterOption(status, reviewStatusLabel(status))
                    },
                    selected = state.reviewStatus,
                    enabled = !actionBusy,
                    onSelected = onReviewStatusChange,
                )
            }
            // Shown as an assist chip rather than a text button, and only while some filter is
            // active.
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
        // Review and clear errors are separate nullable fields. Each is turned into a message by
        // childActionErrorMessage and shown as its own item above the body, even when the list is
        // also shown.
        state.reviewError?.let { error ->
            item(key = "alerts_feedback") {
                Surface(
                    color = MaterialTheme.colorScheme.secondaryContainer,
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Text(
                        text = childActionErrorMessage(error),
                        modifier = Modifier.padding(12.dp),
                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                    )
                }
            }
        }
        // Drawn in the primary container colors, unlike the review error above, which uses the
        // secondary ones.
        state.clearError?.let { error ->
            item(key = "alerts_clear_feedback") {
                Surface(
                    color = MaterialTheme.colorScheme.primaryContainer,
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Text(
                        text = childActionErrorMessage(error),
                        modifier = Modifier.padding(12.dp),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
            }
        }
        when {
            // Same priority as the searches tab minus the permission step: first load with nothing
            // loaded, load error, source off, feature off, no events, no match, list.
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
                // Review actions are disabled on every card while any review is pending or a clear
                // runs, so only one review request is outstanding at a time. Only the card whose
                // id equals reviewingId shows the spinner.
                items(visibleEvents, key = { "alert:${it.id}" }) { hit ->
                    SurveillanceAlertCard(
                        hit = hit,
                        reviewing = state.reviewingId == hit.id,
                        actionsEnabled = !state.clearing && state.reviewingId == null,
                        onReview = onReview,
                    )
                }
            }
        }
        // The button is disabled while loadingMore and its label switches to the loading text, so
        // taps during a page load do nothing. Unlike the searches footer, a failed page load shows
        // no text here.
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
        // Clear stays enabled while the feature is off, as long as events are loaded or the last
        // load failed. For example, enabled false with no events and no load error disables it,
        // and any busy state disables it too.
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
        // A fixed note closing the list, explaining what confirmed and false alerts mean.
        item(key = "alerts_note") {
            Surface(
                color = MaterialTheme.colorScheme.surfaceVariant,
                shape = RoundedCornerShape(16.dp),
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
    // visibleTotal counts the loaded events that pass the filters, while state.total is the
    // separate overall count it is compared with.
    val visibleTotal = state.filteredEvents.size
    // The three-number footer is used only when filters are active and change the count. For
    // example, 40 loaded, 12 shown and 120 total reads "40 chargées · 12 affichées sur 120". With
    // no filters, the short form shows visibleTotal, such as "40 alertes", even when more pages
    // remain.
    val resultFooter = if (state.hasFilters && visibleTotal != state.total) {
        String.format(
            Strings.surveillanceAlertsFiltered,
            state.events.size,
            visibleTotal,
            state.total,
        )
    } else {
        String.format(Strings.surveillanceAlertsSummary, visibleTotal)
    }
    Surface(
        color = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(16.dp),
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
            // The two tiles read state.summary, so they ignore the filters and how many pages are
            // loaded. With the feature or its source off, both the tiles and the footer give way
            // to a single explanatory line.
            if (state.enabled && state.sourceEnabled) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    AlertsCountTile(
                        label = Strings.surveillanceAlertsSpottedCount,
                        value = state.summary.total,
                        modifier = Modifier.weight(1f),
                    )
                    AlertsCountTile(
                        label = Strings.surveillanceAlertsNewCount,
                        value = state.summary.new,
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
    // The tile background is the surface variant color at 15% alpha, so it reads as a faint band
    // over the summary surface.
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
    // Selection compares by equality. If selectedDays is not one of these five values, no chip
    // shows as selected.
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

/**
 * Header of the surveillance module with a toggle between the two sub-tabs:
 *  - **Alerts**
 *  - **Keywords**
 *
 * The badge on the Alerts button shows the count when alertsCount >= 1.
 */
@Composable
fun SurveillanceKeywordsTabs(
    tab: SurveillanceKeywordsTab,
    alertsCount: Int,
    onTabChange: (SurveillanceKeywordsTab) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // The theme's primary color marks both the selected tab label and the alerts badge.
    val primary = toComposeColor(tokens.primary)
    val divider = toComposeColor(tokens.outline)

    // A zero-radius shape makes the border a plain rectangle around the whole header row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, divider, RoundedCornerShape(0.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two tabs take equal weight, so each takes half the width; a tap always calls
        // onTabChange, even on the tab already shown.
        listOf(
            SurveillanceKeywordsTab.ALERTS to R.string.surveillance_keywords_tab_alerts,
            SurveillanceKeywordsTab.KEYWORDS to R.string.surveillance_keywords_tab_keywords,
        ).forEach { (value, labelRes) ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onTabChange(value) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(labelRes),
                        color = if (tab == value) primary else toComposeColor(tokens.textPrimary),
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // The badge belongs only to the alerts entry and needs a positive count, so
                    // zero or negative counts show no badge.
                    if (value == SurveillanceKeywordsTab.ALERTS && alertsCount > 0) {
                        Spacer(Modifier.width(6.dp))
                        // A very large corner radius is clamped to half the box height, which
                        // gives the badge pill-shaped ends.
                        Box(
                            modifier = Modifier
                                .background(
                                    color = soft(primary, 0.18f),
                                    shape = RoundedCornerShape(999.dp),
                                )
                                .padding(horizontal = 7.dp, vertical = 1.dp),
                        ) {
                            Text(
                                text = alertsCount.toString(),
                                color = primary,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                            )
                        }
                    }
                }
            }
        }
    }
    // While the alerts tab is selected, an empty box 2 dp tall follows the header row and adds
    // that height below it; nothing is drawn inside it.
    if (tab == SurveillanceKeywordsTab.ALERTS) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp),
        )
    }
}

@Composable
fun SurveillanceStat(value: Int, label: String, modifier: Modifier = Modifier) {
    // The label is limited to one line with an ellipsis, so long labels cannot push the stat
    // taller than its value row.
    val t = LocalMascotTokens.current
    Column(modifier = modifier) {
        Text(
            value.toString(),
            style = MaterialTheme.typography.titleMedium,
            color = t.textPrimary.toComposeColor(),
        )
        Text(
            label,
            style = MaterialTheme.typography.bodySmall,
            color = t.textSecondary.toComposeColor(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun SurveillanceSearchCard(search: SurveillanceSearch) {
    val t = LocalMascotTokens.current
    MascotCard {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // The app pill is always shown, falling back to the "other" label for unknown app
            // codes.
            TonePill(
                searchAppLabel(search.app),
                t.secondary.toComposeColor().soft(0.16f),
                t.secondary.toComposeColor(),
            )
            // The flagged pill depends on hasKeywordHit, while the matched-term line below depends
            // on keywordHit being non-null; the card checks the two fields separately.
            if (search.hasKeywordHit) {
                Spacer(Modifier.width(6.dp))
                TonePill(
                    stringResource(R.string.surveillance_searches_flagged_pill),
                    t.danger.toComposeColor().soft(0.16f),
                    t.danger.toComposeColor(),
                )
            }
            // The weighted spacer pushes the date to the far end of the row.
            Spacer(Modifier.weight(1f))
            // The date is omitted when surveillanceDateLabel cannot parse the raw value or the
            // value is null.
            surveillanceDateLabel(search.occurredAt)?.let {
                Text(it, style = MaterialTheme.typography.bodySmall,
                    color = t.textSecondary.toComposeColor())
            }
        }
        Spacer(Modifier.height(6.dp))
        // A blank query shows an em dash, so the card never has an empty title line; long queries
        // stop at three lines.
        Text(
            search.queryText.ifBlank { "\u2014" },
            style = MaterialTheme.typography.titleSmall,
            color = t.textPrimary.toComposeColor(),
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        search.keywordHit?.let { hit ->
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.surveillance_searches_hit_label, hit.matchedTerm),
                style = MaterialTheme.typography.bodySmall,
                color = t.danger.toComposeColor(),
            )
        }
    }
}

// ── Alerts ──

@Composable
fun SurveillanceAlertCard(
    hit: SurveillanceKeywordHit,
    reviewing: Boolean,
    actionsEnabled: Boolean,
    onReview: (SurveillanceKeywordHit, String) -> Unit,
) {
    val t = LocalMascotTokens.current
    // Critical maps to the danger color and warning to the warning color; every other severity,
    // including unknown codes, uses secondary. This matches keywordSeverityLabel, which calls
    // those others "info".
    val severityColor = toComposeColor(
        when (hit.severity) {
            "critical" -> t.danger
            "warning" -> t.warning
            else -> t.secondary
        },
    )
    MascotCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TonePill(keywordSeverityLabel(hit.severity), severityColor.soft(0.16f), severityColor)
            Spacer(Modifier.width(6.dp))
            TonePill(
                keywordCategoryLabel(hit.category),
                toComposeColor(t.secondary).soft(0.16f),
                toComposeColor(t.secondary),
            )
            Spacer(Modifier.weight(1f))
            surveillanceDateLabel(hit.occurredAt)?.let {
                Text(it, color = toComposeColor(t.textSecondary), style = MaterialTheme.typography.bodySmall)
            }
        }
        Spacer(Modifier.height(6.dp))
        // The matched term is wrapped in guillemets and cut at two lines.
        Text(
            text = "« ${hit.matchedTerm} »",
            color = toComposeColor(t.textPrimary),
            style = MaterialTheme.typography.titleSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(2.dp))
        // A single line naming the channel and, when known, the app or page.
        Text(
            text = keywordHitSourceLabel(hit),
            color = toComposeColor(t.textSecondary),
            style = MaterialTheme.typography.bodySmall,
        )
        // The excerpt row and its spacer are skipped when the excerpt is blank.
        if (hit.excerpt.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = hit.excerpt,
                color = toComposeColor(t.textSecondary),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The pill text uses reviewStatusLabel, so an unknown status reads as "new".
            TonePill(
                reviewStatusLabel(hit.reviewStatus),
                toComposeColor(t.surfaceElevated),
                toComposeColor(t.textSecondary),
            )
            Spacer(Modifier.weight(1f))
            // A pending review on this card replaces all three actions with a small spinner.
            if (reviewing) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = toComposeColor(t.primary))
            } else {
                // Each action sends its target status code, and the action matching the current
                // status is disabled. For example, status "confirmed" enables only false-positive
                // and mark-new; an unrecognized status enables all three while the pill shows the
                // "new" label.
                ReviewAction(
                    text = stringResource(R.string.surveillance_alerts_confirm),
                    enabled = actionsEnabled && hit.reviewStatus != "confirmed",
                ) { onReview(hit, "confirmed") }
                ReviewAction(
                    text = stringResource(R.string.surveillance_alerts_false_positive),
                    enabled = actionsEnabled && hit.reviewStatus != "false_positive",
                ) { onReview(hit, "false_positive") }
                ReviewAction(
                    text = stringResource(R.string.surveillance_alerts_mark_new),
                    enabled = actionsEnabled && hit.reviewStatus != "new",
                ) { onReview(hit, "new") }
            }
        }
    }
}

@Composable
private fun ReviewAction(text: String, enabled: Boolean, onClick: () -> Unit) {
    val tokens = LocalMascotTokens.current
    // The button already ignores clicks when disabled, but the explicit Text color overrides the
    // button's disabled content color, so the label color is switched by hand to show the state.
    TextButton(
        onClick = onClick,
        enabled = enabled,
        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp),
    ) {
        Text(
            text,
            color = (if (enabled) tokens.primary else tokens.textSecondary).toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
internal fun SurveillanceLoadingBox() {
    val tokens = LocalMascotTokens.current
    // Vertical padding of 40 dp gives the spinner its own band across the full width.
    Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = tokens.primary.toComposeColor())
    }
}

@Composable
internal fun SurveillanceLoadErrorCard(text: String, onRetry: () -> Unit) {
    val tokens = LocalMascotTokens.current
    // The retry label comes from a string resource, while the message text is supplied by the
    // caller.
    MascotCard {
        Text(text, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(10.dp))
        SecondaryTextAction(stringResource(R.string.surveillance_retry), onClick = onRetry)
    }
}

@Composable
fun SurveillanceLoadMore(loading: Boolean, errorText: String?, actionText: String, onLoadMore: () -> Unit) {
    val tokens = LocalMascotTokens.current
    Column(modifier = Modifier.fillMaxWidth()) {
        // While loading, only the spinner is drawn and the action is absent.
        if (loading) {
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = tokens.primary.toComposeColor())
            }
        } else {
            // The error text appears above the action only when not loading, and the action stays
            // available as the retry.
            if (errorText != null) {
                Text(errorText, color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(4.dp))
            }
            SecondaryTextAction(actionText, onLoadMore)
        }
    }
}

@Composable
internal fun searchAppLabel(app: String): String {
    // Unknown or empty app codes fall back to the generic "other" label, never to the raw code.
    return when (app) {
        "chrome" -> stringResource(R.string.surveillance_searches_app_chrome)
        "youtube" -> stringResource(R.string.surveillance_searches_app_youtube)
        "tiktok" -> stringResource(R.string.surveillance_searches_app_tiktok)
        "instagram" -> stringResource(R.string.surveillance_searches_app_instagram)
        "gmail" -> stringResource(R.string.surveillance_searches_app_gmail)
        "snapchat" -> stringResource(R.string.surveillance_searches_app_snapchat)
        "facebook" -> stringResource(R.string.surveillance_searches_app_facebook)
        "whatsapp" -> stringResource(R.string.surveillance_searches_app_whatsapp)
        else -> stringResource(R.string.surveillance_searches_app_other)
    }
}

// Maps keyword categories, severities, sources, review statuses and app names
// to the text shown for them.
@Composable
internal fun keywordCategoryLabel(category: String): String = when (category) {
    "harassment" -> stringResource(R.string.surveillance_keyword_category_harassment)
    "gambling" -> stringResource(R.string.surveillance_keyword_category_gambling)
    "self_harm" -> stringResource(R.string.surveillance_keyword_category_self_harm)
    "custom" -> stringResource(R.string.surveillance_keyword_category_custom)
    "prostitution" -> stringResource(R.string.surveillance_keyword_category_prostitution)
    "sexual" -> stringResource(R.string.surveillance_keyword_category_sexual)
    "gore" -> stringResource(R.string.surveillance_keyword_category_gore)
    "hate" -> stringResource(R.string.surveillance_keyword_category_hate)
    "scam" -> stringResource(R.string.surveillance_keyword_category_scam)
    "drugs" -> stringResource(R.string.surveillance_keyword_category_drugs)
    "weapons" -> stringResource(R.string.surveillance_keyword_category_weapons)
    "violence" -> stringResource(R.string.surveillance_keyword_category_violence)
    else -> stringResource(R.string.surveillance_keyword_category_other)
}

/**
 * Any code other than critical or warning, including an empty string, reads as the info label.
 */
@Composable
internal fun keywordSeverityLabel(severity: String): String = when (severity) {
    "critical" -> stringResource(R.string.surveillance_keyword_severity_critical)
    "warning" -> stringResource(R.string.surveillance_keyword_severity_warning)
    else -> stringResource(R.string.surveillance_keyword_severity_info)
}

/**
 * Unknown source codes fall back to the custom-source label rather than to a raw code.
 */
@Composable
internal fun keywordSourceLabel(source: String): String = when (source) {
    "search" -> stringResource(R.string.surveillance_keyword_source_search)
    "sms" -> stringResource(R.string.surveillance_keyword_source_sms)
    "web" -> stringResource(R.string.surveillance_keyword_source_web)
    "notification" -> stringResource(R.string.surveillance_keyword_source_notification)
    else -> stringResource(R.string.surveillance_keyword_source_custom)
}

@Composable
private fun keywordHitSourceLabel(hit: SurveillanceKeywordHit): String {
    // The channel label always starts the line, and the app part is appended only when one can be
    // found.
    val channel = keywordSourceLabel(hit.sourceType)
    // Each source type has its own rule: search uses the known app code, web uses the trimmed page
    // label, notification prefers the provided label and then a known package name, and every
    // other type adds nothing.
    val app = when (hit.sourceType) {
        "search" -> searchAppLabelOrNull(hit.sourceApp)
        "web" -> hit.sourceLabel.trim().takeIf { it.isNotBlank() }
        "notification" -> notificationAppLabel(hit)
        else -> null
    }
    // A middle dot joins the two parts. For example, source "web" with label "  news  " gives
    // "<web label> · news", while a blank or null app part leaves only the channel label.
    return if (app.isNullOrBlank()) channel else "$channel · $app"
}

/**
 * Unlike searchAppLabel, unknown codes and null return null, so keywordHitSourceLabel drops the
 * app part instead of showing "other".
 */
@Composable
private fun searchAppLabelOrNull(app: String?): String? = when (app) {
    "chrome" -> stringResource(R.string.surveillance_searches_app_chrome)
    "youtube" -> stringResource(R.string.surveillance_searches_app_youtube)
    "tiktok" -> stringResource(R.string.surveillance_searches_app_tiktok)
    "instagram" -> stringResource(R.string.surveillance_searches_app_instagram)
    "gmail" -> stringResource(R.string.surveillance_searches_app_gmail)
    "snapchat" -> stringResource(R.string.surveillance_searches_app_snapchat)
    "facebook" -> stringResource(R.string.surveillance_searches_app_facebook)
    "whatsapp" -> stringResource(R.string.surveillance_searches_app_whatsapp)
    else -> null
}

/**
 * Not composable, so it cannot read string resources; its names are fixed text.
 */
private fun notificationAppLabel(hit: SurveillanceKeywordHit): String? {
    val provided = hit.sourceLabel.trim()
    // A non-blank label supplied with the hit wins over the package lookup, whatever the package
    // is.
    if (provided.isNotEmpty()) return provided
    return knownAppLabel(hit.sourceApp)
}

/**
 * The package name is trimmed before matching, and null stays null. Several packages share one
 * display name, and any package not listed yields null.
 */
private fun knownAppLabel(packageName: String?): String? = when (packageName?.trim()) {
    "com.whatsapp", "com.whatsapp.w4b" -> "WhatsApp"
    "com.zhiliaoapp.musically", "com.zhiliaoapp.musically.go", "com.ss.android.ugc.trill" -> "TikTok"
    "com.instagram.android" -> "Instagram"
    "com.facebook.katana" -> "Facebook"
    "com.snapchat.android" -> "Snapchat"
    "com.google.android.apps.messaging" -> "Messages"
    "com.google.android.youtube" -> "YouTube"
    "com.google.android.gm" -> "Gmail"
    "org.telegram.messenger" -> "Telegram"
    else -> null
}

/**
 * Only confirmed and false_positive have their own labels; every other code, including unknown
 * ones, reads as new.
 */
@Composable
internal fun reviewStatusLabel(status: String): String = when (status) {
    "confirmed" -> stringResource(R.string.surveillance_keyword_review_confirmed)
    "false_positive" -> stringResource(R.string.surveillance_keyword_review_false_positive)
    else -> stringResource(R.string.surveillance_keyword_review_new)
}

// ── Shared pieces of the surveillance tabs ──

/** A tab switch of the keyword module: the alerts raised, or the watched keywords. */
enum class SurveillanceKeywordsTab { ALERTS, KEYWORDS }

/** Texts of the keyword alerts tab. */
private object Strings {
    const val filterClear = "Effacer la recherche"
    const val filterReset = "Réinitialiser les filtres"
    const val loadingEllipsis = "Chargement…"
    const val retry = "Réessayer"
    const val severity = "Gravité"
    const val surveillanceAlertsTitle = "Alertes mots-clés"
    const val surveillanceAlertsBody = "Les mots sensibles repérés dans les recherches, les messages et les notifications."
    const val surveillanceAlertsSearch = "Rechercher un mot ou un extrait"
    /**
     * The dollar sign is escaped so Kotlin does not interpolate it, leaving String.format a
     * positional %1$d specifier.
     */
    const val surveillanceAlertsSummary = "%1\$d alertes"
    /**
     * Takes the loaded, shown and total counts in that order, matching the argument order in
     * AlertsSummaryPanel.
     */
    const val surveillanceAlertsFiltered = "%1\$d chargées · %2\$d affichées sur %3\$d"
    const val surveillanceAlertsOffExplain = "Activez la source « Mots-clés » pour recevoir ces alertes."
    const val surveillanceAlertsPeriod = "Période"
    const val surveillanceAlertsLoadError = "Les alertes n'ont pas pu être chargées."
    const val surveillanceAlertsRetryHint = "Vérifiez la connexion et réessayez."
    const val surveillanceAlertsEmptyTitle = "Aucune alerte"
    const val surveillanceAlertsEmptyBody = "Aucun mot sensible repéré sur cette période."
    const val surveillanceAlertsNoResult = "Aucune alerte ne correspond aux filtres."
    const val surveillanceAlertsLoadMore = "Voir plus"
    const val surveillanceAlertsClear = "Effacer les alertes"
    const val surveillanceAlertsClearing = "Effacement…"
    const val surveillanceAlertsNote = "Une alerte confirmée reste dans l'historique ; une fausse alerte aide à affiner les mots suivis."
    const val surveillanceCategoryFilter = "Catégorie"
    const val surveillanceSourceFilter = "Source"
    const val surveillanceReviewStatusFilter = "Statut"
    const val surveillanceSourceKeywordsDisabledTitle = "Source désactivée"
    const val surveillanceSourceKeywordsDisabledBody = "La source « Mots-clés » est désactivée dans les réglages."
    const val surveillanceKeywordsDisabledTitle = "Surveillance désactivée"
    const val surveillanceKeywordsDisabledBody = "Activez la surveillance pour repérer les mots sensibles."
    const val surveillanceAlertsSpottedCount = "Repérées"
    const val surveillanceAlertsNewCount = "Nouvelles"
    const val surveillanceFilterMonth = "30 jours"
    const val surveillanceFilterQuarter = "3 mois"
    const val surveillanceFilterHalfYear = "6 mois"
    const val surveillanceFilterYear = "1 an"
    const val surveillanceFilterFiveYears = "5 ans"
}

/** Bright orange, the accent of the searches tab. */
private val BrightOrange = Color(0xFFFF8A00)

/** Short local date and time of a server date; null when it cannot be read. */
internal fun surveillanceDateLabel(raw: String?): String? =
    parseServerDate(raw)?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(it) }

/**
 * Composable only because searchAppLabel reads string resources.
 */
@Composable
private fun String.toReadableAppName(): String = searchAppLabel(this)

/** One choice of a filter panel: its value and its label. */
data class SurveillanceFilterOption<T>(val value: T, val label: String)

/** A titled row of chips; the selected one matches [selected]. */
@Composable
fun <T> SurveillanceHitFilterPanel(
    title: String,
    options: List<SurveillanceFilterOption<T>>,
    selected: T,
    enabled: Boolean,
    onSelected: (T) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // The title sits 4 dp above its chip row.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelMedium)
        // Options become (label, value) pairs in list order, and the chip whose value equals
        // selected is marked.
        SurveillanceChipRow(options.map { it.label to it.value }, selected, enabled, onSelected)
    }
}

/** A scrolling row of filter chips, one per (label, value). */
@Composable
fun <T> SurveillanceChipRow(
    chips: List<Pair<String, T>>,
    selectedValue: T,
    enabled: Boolean,
    onSelected: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Horizontal scrolling lets a long set of chips run past the screen edge, and each row
    // remembers its own scroll position.
    Row(modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Selection uses ==, so a null value works as a real choice, and more than one chip shows
        // as selected if values repeat.
        chips.forEach { (label, value) ->
            FilterChip(selected = value == selectedValue, onClick = { onSelected(value) }, enabled = enabled, label = { Text(label) })
        }
    }
}

/** The search field of a tab. */
@Composable
fun SurveillanceSearchBox(value: String, onValueChange: (String) -> Unit, placeholder: String, modifier: Modifier = Modifier) {
    // The placeholder is passed as the floating label, so it stays visible above the text once
    // typing starts.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
        label = { Text(placeholder) },
    )
}

/** The head card of a tab: an icon, a short eyebrow, a title and a counting line. */
@Composable
fun SurveillanceFeatureSummary(icon: ImageVector, eyebrow: String, title: String, subtitle: String, color: Color) {
    val tokens = LocalMascotTokens.current
    MascotCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon sits in a 40 dp circle filled with a soft version of the accent color, and
            // the icon is tinted with the full accent.
            Box(Modifier.size(40.dp).background(soft(color, 0.16f), CircleShape), contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(eyebrow, color = color, style = MaterialTheme.typography.labelMedium)
                Text(title, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
                Text(subtitle, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
fun SurveillanceLoadingState(title: String, subtitle: String) {
    // Stacks the shared spinner box above the centered status texts.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        SurveillanceLoadingBox()
        SurveillanceStatusTexts(title, subtitle)
    }
}

/**
 * Delegates to EmptyStateCard, so error and empty states share one look and differ only in their
 * text and action.
 */
@Composable
fun SurveillanceErrorState(title: String, subtitle: String, actionLabel: String, onAction: () -> Unit) =
    EmptyStateCard(title = title, meta = subtitle, actionLabel = actionLabel, onAction = onAction)

@Composable
fun SurveillanceStatusState(icon: ImageVector, title: String, subtitle: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    val tokens = LocalMascotTokens.current
    MascotCard {
        Icon(icon, contentDescription = null, tint = tokens.textSecondary.toComposeColor())
        SurveillanceStatusTexts(title, subtitle)
        // The action is drawn only when both a label and a callback are given; either one alone is
        // ignored.
        if (actionLabel != null && onAction != null) SecondaryTextAction(actionLabel, onClick = onAction)
    }
}

/** A card telling why a list is empty, with an optional action. */
@Composable
fun EmptyStateCard(title: String, meta: String? = null, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    MascotCard {
        SurveillanceStatusTexts(title, meta)
        // Same rule as the status card: no action unless both the label and the callback are
        // present.
        if (actionLabel != null && onAction != null) SecondaryTextAction(actionLabel, onClick = onAction)
    }
}

@Composable
private fun SurveillanceStatusTexts(title: String, subtitle: String?) {
    val tokens = LocalMascotTokens.current
    Text(title, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
    // The subtitle is skipped when null or blank. Both texts are emitted straight into the
    // caller's layout, with no container of their own.
    if (!subtitle.isNullOrBlank()) Text(subtitle, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
}
