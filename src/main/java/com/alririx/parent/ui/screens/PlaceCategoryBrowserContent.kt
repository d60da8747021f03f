/*
 * Renders a category-picker sheet with a scope header, a selection bar, a scrolling list of family
 * sections and an apply button. Every edit goes into the caller-owned draft state, so nothing is
 * committed until the apply surface is tapped, which hands the current draft to onApply. The close
 * button calls onDismiss and never calls onApply. scopeTotal and selectedTotal come from the
 * caller, so the header and apply label show whatever totals the caller works out for the scope
 * and the draft.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.model.PlaceCategoryGroup
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Reads and writes draft.value directly, so each toggle, select-all or clear changes the caller's
 * state and recomposes this content.
 */
@Composable
internal fun PlaceCategoryBrowserContent(
    families: List<PlaceCategoryGroup>,
    counts: Map<String, Int>,
    draft: MutableState<Set<String>>,
    onApply: (Set<String>) -> Unit,
    tokens: ThemeTokens,
    onDismiss: () -> Unit,
    scopeNational: Boolean,
    scopeTotal: Int,
    allCategories: Set<String>,
    selectedTotal: Int,
) {
    // The column is capped at 640dp. The LazyColumn below takes the leftover height through
    // weight(1f), so the header rows and the apply button stay on screen while only the list
    // scrolls.
    Column(
        modifier = Modifier.fillMaxWidth().heightIn(max = 640.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 16.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.directory_all_categories),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = tokens.textPrimary.toComposeColor(),
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    when {
                        // An empty counts map wins over the scope branches. With no counts, the
                        // unavailable message shows even when scopeNational is true, and
                        // scopeTotal is not displayed.
                        counts.isEmpty() -> stringResource(R.string.directory_counts_unavailable)
                        scopeNational -> stringResource(
                            R.string.directory_browser_scope_national,
                            formatCount(scopeTotal),
                        )
                        else -> stringResource(
                            R.string.directory_browser_scope_zone,
                            formatCount(scopeTotal),
                        )
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = tokens.textSecondary.toComposeColor(),
                )
            }
            IconButton(onClick = onDismiss) {
                CloseIcon(tokens)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 6.dp, end = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This is the number of selected category keys, not places. For example, a draft of
            // {a, b} shows 2 no matter how many places those categories hold.
            Text(
                stringResource(
                    R.string.directory_browser_selected,
                    formatCount(draft.value.size),
                ),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
                color = tokens.textSecondary.toComposeColor(),
            )
            // Replaces the draft with allCategories as given by the caller, dropping any key not
            // in that set.
            BrowserAction(
                label = stringResource(R.string.directory_browser_select_all),
                onClick = { draft.value = allCategories },
            )
            Spacer(Modifier.width(4.dp))
            // Disabled once the draft is empty, so clearing cannot be repeated with nothing to
            // clear.
            BrowserAction(
                label = stringResource(R.string.directory_browser_clear),
                enabled = draft.value.isNotEmpty(),
                onClick = { draft.value = emptySet() },
            )
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 10.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Family slugs act as item keys, so they must be unique. LazyColumn throws when two
            // items share a key.
            items(families, key = { it.slug }) { family ->
                PlaceCategoryRow(
                    family = family,
                    counts = counts,
                    draft = draft,
                )
            }
        }
        // The draft is read when the tap happens, so onApply gets the selection as it stands at
        // that moment.
        Surface(
            modifier = Modifier.fillMaxWidth()
                .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 16.dp)
                .clickable { onApply(draft.value) },
            shape = RoundedCornerShape(18.dp),
            color = tokens.primary.toComposeColor(),
        ) {
            ApplyButtonLabel(
                counts = counts,
                selectedTotal = selectedTotal,
                tokens = tokens,
                draft = draft,
            )
        }
    }
}

/** One family section; taps toggle the family or a single category in the draft. */
@Composable
private fun PlaceCategoryRow(
    family: PlaceCategoryGroup,
    counts: Map<String, Int>,
    draft: MutableState<Set<String>>,
) {
    // The family toggle is all-or-nothing. If every category of the family is already selected,
    // all of them are removed; otherwise all are added. With draft {a} and family [a, b], the
    // first tap gives {a, b} and a second tap gives {}. An empty category list counts as fully
    // contained, so removing nothing leaves the draft unchanged.
    BrowserFamilySection(
        family = family,
        counts = counts,
        draft = draft.value,
        onToggleFamily = { categories ->
            draft.value = if (draft.value.containsAll(categories)) draft.value - categories.toSet() else draft.value + categories
        },
        onToggleCategory = { category ->
            draft.value = if (category in draft.value) draft.value - category else draft.value + category
        },
    )
}

/** Apply button text: the place count of the selection, or OK when counts are unavailable. */
@Composable
private fun ApplyButtonLabel(
    counts: Map<String, Int>,
    selectedTotal: Int,
    tokens: ThemeTokens,
    draft: MutableState<Set<String>>,
) {
    // Uses the platform's OK string when counts are missing, because no meaningful place total can
    // be shown then.
    Text(
        if (counts.isEmpty()) stringResource(android.R.string.ok)
        else stringResource(R.string.directory_places_count, formatCount(selectedTotal)),
        modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
        color = tokens.onPrimary.toComposeColor(),
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}

/**
 * Close glyph tinted with the secondary text color, with a content description so accessibility
 * services can announce the button.
 */
@Composable
private fun CloseIcon(tokens: ThemeTokens) {
    Icon(
        Icons.Filled.Close,
        contentDescription = stringResource(R.string.settings_password_close),
        tint = tokens.textSecondary.toComposeColor(),
    )
}
