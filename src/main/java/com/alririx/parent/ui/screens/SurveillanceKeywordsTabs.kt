package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ManageSearch
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alririx.parent.shared.model.SurveillanceSearch
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.SurveillanceSearchesUiState
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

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
    // Recomputed only when the events, query, app or keyword-only flag change; a change to any
    // other state field keeps the previous list.
    val filtered: List<SurveillanceSearch> = remember(state.events, state.query, state.app, state.keywordOnly) {
        state.filteredEvents
    }
    // While loading, the period, app and option chips are disabled; the search box stays editable.
    val busy = state.loading
    // Data is only shown when the feature, its source and the permission are all in place.
    val dataVisible = state.enabled && state.sourceEnabled && !state.permissionDenied
    // Filters appear only when there is raw data to narrow; with no events at all, the status row
    // below stands alone.
    val filtersVisible = dataVisible && state.events.isNotEmpty()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The summary and the closing note are always shown, whatever the state.
        item(key = "searches_summary") { SearchesSummaryItem(state) }
        if (filtersVisible) {
            item(key = "searches_search") { SearchesSearchItem(state, onQueryChange) }
            item(key = "searches_period") { SearchesPeriodItem(state, busy, onDaysChange) }
            item(key = "searches_apps") { SearchesAppsItem(state, busy, onAppChange) }
            item(key = "searches_options") { SearchesOptionsItem(state, busy, onKeywordOnlyChange) }
            if (state.hasFilters) {
                item(key = "searches_reset") { SearchesResetItem(onResetFilters, tokens) }
            }
        }
        when {
            // Order matters: a first load with no events shows the spinner, and a load error
            // outranks the source, enabled and permission checks. A reload over existing events
            // falls through, so the current list stays visible.
            state.loading && state.events.isEmpty() ->
                item(key = "searches_loading") { SearchesLoadingItem() }
            state.loadError ->
                item(key = "searches_load_error") { SearchesLoadErrorItem(onRefresh) }
            // The source check comes before the feature check, so when both are off only the
            // source message is shown.
            !state.sourceEnabled ->
                item(key = "searches_source_off") { SearchesSourceOffItem() }
            !state.enabled ->
                item(key = "searches_disabled") { SearchesDisabledItem() }
            state.permissionDenied ->
                item(key = "searches_permission") { SearchesPermissionItem() }
            state.events.isEmpty() ->
                item(key = "searches_empty") { SearchesEmptyItem() }
            filtered.isEmpty() ->
                item(key = "searches_no_result") { SearchesNoResultItem(onResetFilters) }
            else ->
                items(filtered, key = { "search:${it.id}" }) { search ->
                    SurveillanceSearchCard(search)
                }
        }
        // Hidden on a load error, so the retry row is the only action offered.
        if (dataVisible && !state.loadError && state.hasMore) {
            item(key = "searches_more") { SearchesMoreItem(state, onLoadMore) }
        }
        item(key = "searches_note") { SearchesNoteItem(tokens) }
    }
}

@Composable
private fun SearchesSummaryItem(state: SurveillanceSearchesUiState) {
    // Counts come from the unfiltered and filtered lists. For example, 3 of 5 gives "3 resultados
    // de 5", and 1 of 5 gives "1 resultado de 5".
    SurveillanceFeatureSummary(
        icon = Icons.Rounded.ManageSearch,
        eyebrow = "Buscas",
        title = "Assuntos consultados pelo celular da crianca.",
        subtitle = if (state.events.isEmpty()) {
            "Nenhum historico encontrado ainda."
        } else {
            "${state.filteredEvents.size} resultado${if (state.filteredEvents.size == 1) "" else "s"} de ${state.events.size}"
        },
        color = LaranjaBrilhante,
    )
}

@Composable
private fun SearchesSearchItem(
    state: SurveillanceSearchesUiState,
    onQueryChange: (String) -> Unit,
) {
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
    // A null value means "Tudo", with no day limit. Tapping the chip that is already selected
    // sends no change.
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
    // "all" stands for every app. Only the first four available apps get a chip.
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
    // The keyword-only flag is mapped to two chip values and back: true is "keywords", and
    // anything else is "all".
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
    TextButton(
        onClick = onResetFilters,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
    ) {
        Text(
            text = "Limpar filtros",
            color = tokens.primary,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.ExtraBold),
        )
    }
}

@Composable
private fun SearchesLoadingItem() {
    SurveillanceLoadingState(
        title = "Carregando buscas",
        subtitle = "Aguarde um instante.",
    )
}

@Composable
private fun SearchesLoadErrorItem(onRefresh: () -> Unit) {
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
    SurveillanceStatusState(
        icon = Icons.Rounded.Search,
        title = "Nenhuma busca encontrada",
        subtitle = "Nenhum item combina com os filtros.",
        actionLabel = "Limpar filtros",
        onAction = onResetFilters,
    )
}

@Composable
private fun SearchesMoreItem(
    state: SurveillanceSearchesUiState,
    onLoadMore: () -> Unit,
) {
    // Reports no more pages while a page is loading, so the footer cannot start a second load. The
    // first count skips read-only preview events, and the second is the total.
    CarregarMaisFooter(
        loading = state.loadingMore,
        hasMore = !state.loadingMore && state.nextCursor != null,
        remaining = state.events.count { !it.isReadOnlyPreview },
        modified = state.events.size,
        onLoadMore = onLoadMore,
    )
}

@Composable
private fun SearchesNoteItem(tokens: ThemeTokens) {
    Text(
        text = "Termos ficam em rascunho ate a confirmacao.",
        color = tokens.textSecondary.toComposeColor(),
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 2.dp, vertical = 4.dp),
    )
}
