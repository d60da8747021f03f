/*
 * Builds the body of the place directory bottom sheet from a DirectoryUiState snapshot and sends
 * user actions back out through the constructor's callbacks. The only state it writes is the
 * shared showCategoryBrowser flag, which it only ever sets to true. Everything is drawn top to
 * bottom in one Column: a drag handle that resizes the sheet, a header row, an optional
 * selected-place bar, then either the place detail or the search block and result list, chosen by
 * state.detailOpen. Sheet height is handled as a fraction, and drags add a delta to safeFraction
 * before the result is clamped.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.model.PlaceCategoryGroup
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.DirectoryUiState
import com.alririx.parent.ui.theme.toComposeColor

/** Content of the [PlaceDirectorySheet] bottom sheet. */
internal class PlaceDirectorySheetContent(
    private val maxHeightPx: Float,
    private val onSheetFractionChange: (Float) -> Unit,
    private val safeFraction: Float,
    private val expanded: Boolean,
    private val state: DirectoryUiState,
    private val onOpenPlaceDetail: (String) -> Unit,
    private val onClearSelection: () -> Unit,
    private val compact: Boolean,
    private val onQueryChange: (String) -> Unit,
    private val onToggleGroup: (PlaceCategoryGroup) -> Unit,
    private val onToggleCategory: (String) -> Unit,
    private val onClearCategories: () -> Unit,
    private val onRetryCounts: () -> Unit,
    private val onSelectPlace: (String) -> Unit,
    private val onRetryPins: () -> Unit,
    private val onRetrySearch: () -> Unit,
    private val onCountrywideChange: (Boolean) -> Unit,
    private val onLoadMoreResults: () -> Unit,
    private val onLoadMorePins: () -> Unit,
    private val onClosePlace: () -> Unit,
    private val tokens: ThemeTokens,
    private val onClose: () -> Unit,
    private val showCategoryBrowser: MutableState<Boolean>,
) {

    /**
     * Lets a caller render the content by calling the instance like a function; it reads only
     * constructor values and state.
     */
    @Composable
    operator fun invoke() {
        // Keeps the bottom of the sheet's content clear of the system navigation bar.
        val sheetContentModifier = Modifier.navigationBarsPadding()
        Column(
            modifier = sheetContentModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Deltas are added to safeFraction, not to the last emitted value; for example,
            // safeFraction 0.30 and a delta of 0.10 requests 0.40, which
            // clampDirectorySheetFraction may still bound.
            val onSheetFraction: (Float) -> Unit = { delta ->
                onSheetFractionChange(clampDirectorySheetFraction(safeFraction + delta))
            }
            // Switches between two fixed stops without clamping: from expanded it goes to 0.30,
            // otherwise to 0.72.
            val onExpandToggle: () -> Unit = {
                onSheetFractionChange(if (expanded) 0.30f else 0.72f)
            }
            // Passes maxHeightPx as the drag height the handle works against, along with the delta
            // and toggle handlers above.
            DirectorySheetHandle(
                dragHeightPx = maxHeightPx,
                onDragFractionDelta = onSheetFraction,
                onExpandToggle = onExpandToggle,
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 18.dp, top = 0.dp, end = 8.dp, bottom = 0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // In detail mode the leading slot is a button that closes only the place detail;
                // otherwise it is a pin icon with no content description.
                if (state.detailOpen) {
                    IconButton(onClick = onClosePlace) {
                        PlaceDetailCloseIcon(tokens = tokens)
                    }
                } else {
                    Icon(
                        imageVector = Icons.Filled.Place,
                        contentDescription = null,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp)
                            .size(22.dp),
                        tint = tokens.primary.toComposeColor(),
                    )
                }
                // weight(1f) gives the title the remaining width, which keeps the close button at
                // the end of the row.
                Text(
                    text = if (state.detailOpen) stringResource(R.string.directory_details)
                    else stringResource(R.string.directory_title),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = tokens.textPrimary.toComposeColor(),
                )
                // Closes the whole sheet, unlike the leading button, which only leaves detail
                // mode.
                IconButton(onClick = onClose) {
                    PlaceDirectoryCloseIcon(tokens = tokens)
                }
            }

            // Shown only in list mode with a selection. The details action reads selectedPlaceId
            // again when clicked, so it does nothing if the selection has been cleared by then.
            if (!state.detailOpen && state.selectedPlaceId != null) {
                SelectedPlaceBar(
                    place = state.selectedPlace,
                    anchorLatitude = state.anchorLatitude,
                    anchorLongitude = state.anchorLongitude,
                    onOpenDetails = { state.selectedPlaceId?.let(onOpenPlaceDetail) },
                    onClear = onClearSelection,
                )
            }

            // Exactly one branch renders, and each takes weight(1f) so it fills the space left
            // below the header and the optional bar.
            if (state.detailOpen) {
                // onOpenMapsLink forwards the place id to onOpenPlaceDetail, the same callback the
                // selected-place bar uses.
                PlaceDetailContent(
                    state = state,
                    onOpenMapsLink = { placeId -> onOpenPlaceDetail(placeId) },
                    modifier = Modifier.weight(1f),
                )
            } else {
                // onOpenBrowser writes the shared MutableState directly, so its owner sees the
                // change. Nothing here sets it back to false.
                SearchBlock(
                    query = state.query,
                    selection = state.selectedCategories,
                    zoneCategoryCounts = state.zoneCategoryCounts,
                    categoryCounts = state.categoryCounts,
                    zoneCountsLoading = state.zoneCountsLoading,
                    countsLoading = state.countsLoading,
                    zoneCountsError = state.zoneCountsError,
                    countsError = state.countsError,
                    countrywide = state.countrywide,
                    compact = compact,
                    onQueryChange = onQueryChange,
                    onToggleGroup = onToggleGroup,
                    onToggleCategory = onToggleCategory,
                    onClearCategories = onClearCategories,
                    onOpenBrowser = { showCategoryBrowser.value = true },
                    onRetryCounts = onRetryCounts,
                )
                // onClearFilters reuses onClearCategories, so clearing filters from the list and
                // clearing categories in the search block trigger the same action.
                DirectoryList(
                    state = state,
                    onSelect = onSelectPlace,
                    onOpenDetails = onOpenPlaceDetail,
                    onRetryPins = onRetryPins,
                    onRetrySearch = onRetrySearch,
                    onCountrywideChange = onCountrywideChange,
                    onClearFilters = onClearCategories,
                    onLoadMoreResults = onLoadMoreResults,
                    onLoadMorePins = onLoadMorePins,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
