/*
 * Renders the place directory as a bottom sheet backed by ParentViewModel's directory state.
 * PlaceDirectorySheet collects that state, clamps the height fraction and hands the state and
 * view-model method references to PlaceDirectorySheetContent. User actions go back up through
 * those callbacks, and the new state comes back down through the collected flow. The caller owns
 * two values: the height fraction, which drags report through onFractionChange, and the
 * category-browser flag, a MutableState shared with the search block. The other functions are
 * building blocks (handle, header icons, selection bar, detail, filters, result list) and helpers
 * that turn counts, distances, groups and category keys into text or string resources.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.Place
import com.alririx.parent.shared.model.PlaceCategoryGroup
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.DirectoryUiState
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.placeGroupColor
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The place directory as a bottom sheet over the map: search and categories, the places of the
 * zone (or the whole country), and a place's detail with its media.
 */
@Composable
fun PlaceDirectorySheet(
    viewModel: ParentViewModel,
    fraction: Float,
    onFractionChange: (Float) -> Unit,
    showCategoryBrowser: MutableState<Boolean>,
) {
    // Reading through collectAsState recomposes the sheet and the category browser below each time
    // the directory state changes.
    val state by viewModel.directory.collectAsState()
    val tokens = LocalMascotTokens.current
    // All layout and both thresholds below use the clamped value, whatever the caller passes. For
    // example, 1.0 becomes 0.92 and 0.1 becomes 0.22.
    val safeFraction = clampDirectorySheetFraction(fraction)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The available height in pixels lets the handle turn drag pixels into fraction changes.
        // It is the same height the surface's fraction is measured against.
        val maxHeightPx = with(LocalDensity.current) { maxHeight.toPx() }
        // The surface sits at the bottom and is safeFraction of the available height tall. For
        // example, a fraction of 0.5 over 800dp gives a 400dp sheet.
        Surface(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().fillMaxHeight(safeFraction),
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            color = tokens.sheetSurface.toComposeColor(),
            shadowElevation = 16.dp,
        ) {
            // Builds a content object on each recomposition and calls it at once through the
            // trailing (). Expanded (0.5 or more) sets where a handle tap goes, and compact (below
            // 0.4) hides the filter chips. A fraction of 0.45 is neither expanded nor compact.
            PlaceDirectorySheetContent(
                maxHeightPx = maxHeightPx,
                onSheetFractionChange = onFractionChange,
                safeFraction = safeFraction,
                expanded = safeFraction >= 0.5f,
                state = state,
                onOpenPlaceDetail = viewModel::openDirectoryPlaceDetail,
                onClearSelection = viewModel::clearDirectorySelection,
                compact = safeFraction < 0.4f,
                onQueryChange = viewModel::setDirectoryQuery,
                onToggleGroup = viewModel::toggleDirectoryGroup,
                onToggleCategory = viewModel::toggleDirectoryCategory,
                onClearCategories = viewModel::clearDirectoryCategories,
                onRetryCounts = viewModel::retryDirectoryCounts,
                onSelectPlace = viewModel::selectDirectoryPlace,
                onRetryPins = viewModel::retryDirectoryPins,
                onRetrySearch = viewModel::retryDirectorySearch,
                onCountrywideChange = viewModel::setDirectoryCountrywide,
                onLoadMoreResults = viewModel::loadMoreDirectoryResults,
                onLoadMorePins = viewModel::loadMoreDirectoryPins,
                onClosePlace = viewModel::closeDirectoryPlace,
                tokens = tokens,
                onClose = viewModel::closeDirectory,
                showCategoryBrowser = showCategoryBrowser,
            )()
        }
    }
    // Composed after the sheet and outside its Surface. SearchBlock opens it through the same
    // MutableState, and both apply and dismiss set the flag back to false.
    if (showCategoryBrowser.value) {
        // Counts follow the active scope, the same choice SearchBlock makes, so the browser and
        // the chips read the same map.
        PlaceCategoryBrowser(
            counts = if (state.countrywide) state.categoryCounts else state.zoneCategoryCounts,
            selectedCategories = state.selectedCategories,
            scopeNational = state.countrywide,
            onApply = {
                viewModel.applyDirectoryCategories(it)
                showCategoryBrowser.value = false
            },
            onDismiss = { showCategoryBrowser.value = false },
        )
    }
}

/** The sheet stays between a peek and nearly the whole screen. */
internal fun clampDirectorySheetFraction(fraction: Float): Float = fraction.coerceIn(0.22f, 0.92f)

/**
 * A full-width 22dp strip that takes both gestures. A vertical drag becomes a fraction change, and
 * a tap calls onExpandToggle.
 */
@Composable
internal fun DirectorySheetHandle(dragHeightPx: Float, onDragFractionDelta: (Float) -> Unit, onExpandToggle: () -> Unit) {
    // Dragging up gives a negative pixel delta, so the delta is negated to grow the sheet. With
    // dragHeightPx at 1000, a 50px upward drag sends +0.05. A height of zero or less sends
    // nothing, which avoids a division by zero.
    val drag = rememberDraggableState { deltaPx -> if (dragHeightPx > 0f) onDragFractionDelta(-deltaPx / dragHeightPx) }
    Box(
        Modifier.fillMaxWidth().height(22.dp).draggable(drag, Orientation.Vertical).clickable(onClick = onExpandToggle),
        contentAlignment = Alignment.Center,
    ) {
        // The visible grip is a 40×4dp rounded bar in half-transparent gray and does not follow
        // the theme tokens.
        Box(Modifier.width(40.dp).height(4.dp).background(Color.Gray.copy(alpha = 0.5f), RoundedCornerShape(2.dp)))
    }
}

/**
 * Back arrow for detail view. The auto-mirrored icon flips in right-to-left layouts.
 */
@Composable
internal fun PlaceDetailCloseIcon(tokens: ThemeTokens) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.directory_back), tint = tokens.textPrimary.toComposeColor())
}

/**
 * Close icon for the sheet header. Like the back arrow, it uses the theme's primary text colour
 * and a localised content description.
 */
@Composable
internal fun PlaceDirectoryCloseIcon(tokens: ThemeTokens) {
    Icon(Icons.Filled.Close, stringResource(R.string.directory_close), tint = tokens.textPrimary.toComposeColor())
}

/** The place picked on the map or in the list, with its distance from the zone's centre. */
@Composable
internal fun SelectedPlaceBar(
    place: Place?,
    anchorLatitude: Double?,
    anchorLongitude: Double?,
    onOpenDetails: () -> Unit,
    onClear: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // The bar can be shown for a selected id while place is still null. In that case an
            // ellipsis stands in for the name.
            Text(place?.name ?: "…", color = tokens.textPrimary.toComposeColor(), fontWeight = FontWeight.Bold)
            // The distance needs the place and both anchor coordinates. If any of them is missing,
            // the second line is left out.
            if (place != null && anchorLatitude != null && anchorLongitude != null) {
                Text(distanceLabel(place.distanceMetersTo(anchorLatitude, anchorLongitude)), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelMedium)
            }
        }
        TextButton(onClick = onOpenDetails) { Text(stringResource(R.string.directory_open)) }
        IconButton(onClick = onClear) { ClearSelectionIcon(tokens) }
    }
}

/** A place's detail: what it is, where, how to reach it, and its photos and videos. */
@Composable
internal fun PlaceDetailContent(state: DirectoryUiState, onOpenMapsLink: (String) -> Unit, modifier: Modifier) {
    val tokens = LocalMascotTokens.current
    val place = state.selectedPlace
    // The caller's modifier comes first, so its weight applies before this column's own fill,
    // scroll and padding.
    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Order matters here. The spinner shows only while loading with no place, so a place
        // already in state stays visible during a reload. An error then wins over any place. If no
        // branch holds, the column stays empty.
        when {
            state.loadingDetail && place == null -> CircularProgressIndicator(color = tokens.primary.toComposeColor())
            state.detailError -> Text(stringResource(R.string.directory_error_detail), color = tokens.danger.toComposeColor())
            place != null -> {
                Text(place.name, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // Category label with an optional verified suffix. Its colour comes from the
                // place's category group, not from the theme tokens.
                Text(
                    stringResource(categoryLabelRes(place.category)) + (if (place.isVerified) " · " + stringResource(R.string.directory_verified) else ""),
                    color = Color(placeGroupColor(place.categoryGroup)),
                    style = MaterialTheme.typography.labelLarge,
                )
                // Only the optional fields that are present are listed, always in this order. A
                // null field adds neither a line nor a gap.
                listOfNotNull(place.address, place.city, place.openingHours, place.phone).forEach {
                    Text(it, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
                }
                // The media heading and list appear only once detailLoaded is set, so both stay
                // hidden while only the basic place fields are known.
                if (state.detailLoaded) {
                    Text(stringResource(R.string.directory_media_title), color = tokens.textPrimary.toComposeColor(), fontWeight = FontWeight.Bold)
                    // Each item shows its caption. Without one, a video gets the play label and
                    // any other item reuses the media title text.
                    state.media.forEach { media ->
                        Text(
                            media.caption ?: stringResource(if (media.isVideo) R.string.directory_media_play else R.string.directory_media_title),
                            color = tokens.textSecondary.toComposeColor(),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

/** The search field and the category filters, with their counts in the zone or the country. */
@Composable
internal fun SearchBlock(
    query: String,
    selection: Set<String>,
    zoneCategoryCounts: Map<String, Int>,
    categoryCounts: Map<String, Int>,
    zoneCountsLoading: Boolean,
    countsLoading: Boolean,
    zoneCountsError: Boolean,
    countsError: Boolean,
    countrywide: Boolean,
    compact: Boolean,
    onQueryChange: (String) -> Unit,
    onToggleGroup: (PlaceCategoryGroup) -> Unit,
    onToggleCategory: (String) -> Unit,
    onClearCategories: () -> Unit,
    onOpenBrowser: () -> Unit,
    onRetryCounts: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // Both the group chip counts and the total at the bottom read this one map, chosen by scope.
    val counts = if (countrywide) categoryCounts else zoneCategoryCounts
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The field shows query from the parameters and sends each edit to onQueryChange, so the
        // text changes only when a new query comes back in.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.directory_search_hint)) },
            singleLine = true,
        )
        // Compact mode (sheet below 0.4) keeps only the search field. The return leaves the Column
        // lambda and skips the chips, the selection row and the counts.
        if (compact) return@Column
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // This chip is never shown as selected. It only opens the category browser.
            FilterChip(selected = false, onClick = onOpenBrowser, label = { Text(stringResource(R.string.directory_filter_categories)) })
            // ALL and OTHER get no chip. Every other group gets one whose count, from countIn on
            // the active map, is appended only when above zero.
            PlaceCategoryGroup.entries.filterNot { it == PlaceCategoryGroup.ALL || it == PlaceCategoryGroup.OTHER }.forEach { group ->
                val count = group.countIn(counts)
                // A group shows as selected when the selection holds all of its categories. The
                // isNotEmpty check matters because containsAll on an empty list is true, so
                // without it a group with no categories would look selected on an empty selection.
                FilterChip(
                    selected = selection.isNotEmpty() && selection.containsAll(group.categories),
                    onClick = { onToggleGroup(group) },
                    label = { Text(stringResource(labelRes(group)) + if (count > 0) " · ${formatCount(count)}" else "") },
                )
            }
            // The clear chip appears only while at least one category is selected, and it is
            // always drawn as selected.
            if (selection.isNotEmpty()) {
                FilterChip(selected = true, onClick = onClearCategories, label = { Text(stringResource(R.string.directory_filter_clear)) })
            }
        }
        if (selection.isNotEmpty()) {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each selected category gets its own chip. They are sorted by raw key, not by
                // translated label, so the order stays stable. A tap passes the key to
                // onToggleCategory.
                selection.sorted().forEach { category ->
                    FilterChip(selected = true, onClick = { onToggleCategory(category) }, label = { Text(stringResource(categoryLabelRes(category))) })
                }
            }
        }
        // Error and loading flags are read for the active scope only, so an error in the other
        // scope does not show here. With an error, the retry button takes the place of the total.
        if ((countrywide && countsError) || (!countrywide && zoneCountsError)) {
            TextButton(onClick = onRetryCounts) { Text(stringResource(R.string.directory_counts_unavailable) + " · " + stringResource(R.string.directory_retry)) }
        } else if (!(if (countrywide) countsLoading else zoneCountsLoading) && counts.isNotEmpty()) {
            // The total is the sum of every value in the active map. It shows only when that scope
            // is not loading and the map is not empty. For example, {cafe=3, park=2} shows 5.
            Text(stringResource(R.string.directory_places_count, formatCount(counts.values.sum())), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** The places found: each with its category and distance; empty and error states; more on demand. */
@Composable
internal fun DirectoryList(
    state: DirectoryUiState,
    onSelect: (String) -> Unit,
    onOpenDetails: (String) -> Unit,
    onRetryPins: () -> Unit,
    onRetrySearch: () -> Unit,
    onCountrywideChange: (Boolean) -> Unit,
    onClearFilters: () -> Unit,
    onLoadMoreResults: () -> Unit,
    onLoadMorePins: () -> Unit,
    modifier: Modifier,
) {
    val tokens = LocalMascotTokens.current
    // Every loaded result sits in one scrolling column, so all rows are composed at once rather
    // than lazily.
    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Both scope chips read the same countrywide flag, so exactly one of them is ever
            // selected.
            FilterChip(selected = !state.countrywide, onClick = { onCountrywideChange(false) }, label = { Text(stringResource(R.string.directory_scope_quarter)) })
            FilterChip(selected = state.countrywide, onClick = { onCountrywideChange(true) }, label = { Text(stringResource(R.string.directory_all_tunisia)) })
        }
        // A pin error offers a retry. Otherwise, while fewer pins are loaded than pinsTotal and
        // none are loading, a button shows loaded and total, such as 200 and 350, and asks for
        // more. Nothing shows once all pins are in.
        if (state.pinsError) {
            TextButton(onClick = onRetryPins) { Text(stringResource(R.string.directory_error_map) + " · " + stringResource(R.string.directory_retry)) }
        } else if (state.pins.size < state.pinsTotal && !state.loadingPins) {
            TextButton(onClick = onLoadMorePins) { Text(stringResource(R.string.directory_on_map_count, state.pins.size, state.pinsTotal)) }
        }
        when {
            // Order matters here too. The spinner shows only while searching with no results, so
            // existing rows stay during a reload or while the next page loads. A search error then
            // replaces the list even if results exist.
            state.searching && state.results.isEmpty() -> CircularProgressIndicator(color = tokens.primary.toComposeColor())
            state.searchError -> Column {
                Text(stringResource(R.string.directory_error_search), color = tokens.danger.toComposeColor())
                TextButton(onClick = onRetrySearch) { Text(stringResource(R.string.directory_retry)) }
            }
            // The empty state needs a finished search. Before any search, the else branch renders
            // without a count and without rows.
            state.searchDone && state.results.isEmpty() -> Column {
                Text(stringResource(R.string.directory_empty), color = tokens.textPrimary.toComposeColor(), fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.directory_empty_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                // Clearing filters is offered only when at least one category is selected.
                if (state.selectedCategories.isNotEmpty()) TextButton(onClick = onClearFilters) { Text(stringResource(R.string.directory_filter_clear)) }
            }
            else -> {
                if (state.searchDone) {
                    // The count shows resultsTotal, not results.size, so it can differ from the
                    // number of rows below it.
                    Text(stringResource(R.string.directory_results_count, formatCount(state.resultsTotal)), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelMedium)
                }
                // Tapping a row selects its place, while the Details button opens that place's
                // detail directly. The selected row gets a 10% primary tint behind a 12dp rounded
                // shape.
                state.results.forEach { place ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onSelect(place.id) }
                            .background(if (place.id == state.selectedPlaceId) tokens.primary.toComposeColor().copy(alpha = 0.1f) else Color.Transparent, RoundedCornerShape(12.dp))
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(place.name, color = tokens.textPrimary.toComposeColor(), fontWeight = FontWeight.SemiBold)
                            // The distance is appended only when both anchor coordinates are
                            // present. Otherwise the row shows the category alone.
                            val distance = if (state.anchorLatitude != null && state.anchorLongitude != null) {
                                " · " + distanceLabel(place.distanceMetersTo(state.anchorLatitude, state.anchorLongitude))
                            } else ""
                            Text(stringResource(categoryLabelRes(place.category)) + distance, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelMedium)
                        }
                        TextButton(onClick = { onOpenDetails(place.id) }) { Text(stringResource(R.string.directory_details)) }
                    }
                }
                // The load-more button stays visible while hasMoreResults is set. During a load it
                // is disabled rather than hidden.
                if (state.hasMoreResults) {
                    TextButton(onClick = onLoadMoreResults, enabled = !state.loadingMore) { Text(stringResource(R.string.directory_load_more)) }
                }
            }
        }
    }
}

/**
 * Below 1000 m the distance is shown in whole meters, so 999.6 m rounds to 1000 and still uses the
 * meter string. From 1000 m it is shown in kilometres with one decimal and a French decimal comma,
 * so 2400 m gives 2,4.
 */
@Composable
private fun distanceLabel(meters: Double): String =
    if (meters < 1000) stringResource(R.string.directory_distance_m, meters.roundToInt())
    else stringResource(R.string.directory_distance_km, String.format(Locale.FRANCE, "%.1f", meters / 1000))

/** A count as the directory shows it, e.g. 1 234. */
internal fun formatCount(count: Int): String = String.format(Locale.FRANCE, "%,d", count)

/**
 * Maps every group to its label, including ALL and OTHER, which get no chip in SearchBlock. The
 * when is an expression over the enum, so a new group will not compile until it is mapped here.
 */
internal fun labelRes(group: PlaceCategoryGroup): Int = when (group) {
    PlaceCategoryGroup.ALL -> R.string.directory_group_all
    PlaceCategoryGroup.FOOD -> R.string.directory_group_food
    PlaceCategoryGroup.SHOPPING -> R.string.directory_group_shopping
    PlaceCategoryGroup.HEALTH -> R.string.directory_group_health
    PlaceCategoryGroup.EDUCATION -> R.string.directory_group_education
    PlaceCategoryGroup.LEISURE -> R.string.directory_group_leisure
    PlaceCategoryGroup.HOTEL -> R.string.directory_group_hotel
    PlaceCategoryGroup.SERVICES -> R.string.directory_group_services
    PlaceCategoryGroup.OTHER -> R.string.directory_group_other
}

/**
 * Keys are trimmed and lower-cased before matching, so " Cafe " maps like "cafe". Any unknown key
 * falls back to the other label instead of failing.
 */
internal fun categoryLabelRes(category: String): Int = when (category.trim().lowercase()) {
    "restaurant" -> R.string.directory_cat_restaurant
    "cafe" -> R.string.directory_cat_cafe
    "fast_food" -> R.string.directory_cat_fast_food
    "bakery" -> R.string.directory_cat_bakery
    "shop" -> R.string.directory_cat_shop
    "supermarket" -> R.string.directory_cat_supermarket
    "mall" -> R.string.directory_cat_mall
    "pharmacy" -> R.string.directory_cat_pharmacy
    "hospital" -> R.string.directory_cat_hospital
    "clinic" -> R.string.directory_cat_clinic
    "dentist" -> R.string.directory_cat_dentist
    "school" -> R.string.directory_cat_school
    "kindergarten" -> R.string.directory_cat_kindergarten
    "park" -> R.string.directory_cat_park
    "playground" -> R.string.directory_cat_playground
    "cinema" -> R.string.directory_cat_cinema
    "gym" -> R.string.directory_cat_gym
    "sport" -> R.string.directory_cat_sport
    "historic_site" -> R.string.directory_cat_historic_site
    "beach" -> R.string.directory_cat_beach
    "museum" -> R.string.directory_cat_museum
    "entertainment" -> R.string.directory_cat_entertainment
    "hotel" -> R.string.directory_cat_hotel
    "mosque" -> R.string.directory_cat_mosque
    "bank" -> R.string.directory_cat_bank
    "gas_station" -> R.string.directory_cat_gas_station
    "beauty" -> R.string.directory_cat_beauty
    "spa" -> R.string.directory_cat_spa
    "travel" -> R.string.directory_cat_travel
    "government" -> R.string.directory_cat_government
    "real_estate" -> R.string.directory_cat_real_estate
    "professional" -> R.string.directory_cat_professional
    "industrial" -> R.string.directory_cat_industrial
    "automotive" -> R.string.directory_cat_automotive
    "finance" -> R.string.directory_cat_finance
    "event" -> R.string.directory_cat_event
    else -> R.string.directory_cat_other
}
