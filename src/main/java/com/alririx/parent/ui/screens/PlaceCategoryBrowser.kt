/*
 * Shows a dialog where the user picks place categories, grouped into families, and keeps the picks
 * in a local draft until OK passes them to onApply. PlaceCategoryBrowser owns the draft and hands
 * it to one BrowserFamilySection per family, together with toggle callbacks. Each section draws a
 * header with a BrowserCheck and a grid of BrowserCategoryTile cells, and each tile also draws a
 * BrowserCheck. An empty draft stands for every category, and a draft that grows to hold every
 * category is collapsed back to empty. An empty counts map means counts are unavailable: numbers
 * are hidden and OK stays enabled.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.alririx.parent.R
import com.alririx.parent.shared.model.PlaceCategoryGroup
import com.alririx.parent.ui.components.placeCategoryIcon
import com.alririx.parent.ui.components.placeGroupIcon
import com.alririx.parent.ui.components.placeGroupColor
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Dialog for editing a category selection; counts maps category keys to place counts, and nothing
 * is reported back until OK calls onApply with the draft or Cancel calls onDismiss.
 */
@Composable
fun PlaceCategoryBrowser(
    counts: Map<String, Int>,
    selectedCategories: Set<String>,
    scopeNational: Boolean,
    onApply: (Set<String>) -> Unit,
    onDismiss: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // The list of families is computed once without keys because it depends only on the enum's
    // fixed entries; ALL and OTHER get no section.
    val families = remember {
        PlaceCategoryGroup.entries
            .filterNot { it == PlaceCategoryGroup.ALL || it == PlaceCategoryGroup.OTHER }
    }
    // Keyed on selectedCategories, so a new incoming selection resets the draft, while edits made
    // inside the dialog survive recomposition.
    var draft by remember(selectedCategories) { mutableStateOf(selectedCategories) }
    // Holds every selectable leaf, used to detect a full selection; "other" is dropped here just
    // as each section drops it, so both sides compare the same sets.
    val allCategories = remember(families) {
        families.flatMap { it.orderedCategories }.filterNot { it == "other" }.toSet()
    }
    // An empty draft counts as everything, so the total equals the scope total. For example, with
    // counts {a=3, b=5}, a draft of {b} gives 5 of 8 and an empty draft gives 8 of 8. Draft keys
    // that are missing from counts add 0.
    val selectedTotal = if (draft.isEmpty()) {
        counts.values.sum()
    } else {
        draft.sumOf { counts[it] ?: 0 }
    }
    val scopeTotal = counts.values.sum()

    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(28.dp),
            color = tokens.sheetSurface.toComposeColor(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // An empty draft means "all categories"
                Text(
                    if (counts.isEmpty()) stringResource(R.string.directory_counts_unavailable)
                    else stringResource(
                        R.string.directory_places_count,
                        "${formatCount(selectedTotal)} / ${formatCount(scopeTotal)}",
                    ),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                )
                // weight(1f, fill = false) lets the family list shrink and scroll when it is
                // taller than the dialog, which keeps the header line and the buttons visible;
                // otherwise it takes only the height it needs.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The family toggle removes the whole family if every member is already in the
                    // draft and adds all of them otherwise, so a partly selected family becomes
                    // fully selected. Both toggles then collapse a complete selection to empty.
                    // Starting from an empty draft, tapping family X with [a, b] gives {a, b},
                    // meaning only X.
                    families.forEach { family ->
                        BrowserFamilySection(
                            family = family,
                            counts = counts,
                            draft = draft,
                            onToggleFamily = { categories ->
                                val next = if (draft.containsAll(categories)) draft - categories.toSet() else draft + categories
                                draft = if (next.containsAll(allCategories)) emptySet() else next
                            },
                            onToggleCategory = { category ->
                                val next = if (category in draft) draft - category else draft + category
                                draft = if (next.containsAll(allCategories)) emptySet() else next
                            },
                        )
                    }
                }
                // Buttons are pushed to the end of the row with 8dp between them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BrowserAction(
                        label = stringResource(android.R.string.cancel),
                        onClick = onDismiss,
                    )
                    // OK is disabled only when counts are known and the chosen categories add up
                    // to zero places. The draft it applies may be empty, meaning all categories.
                    BrowserAction(
                        label = stringResource(android.R.string.ok),
                        enabled = counts.isEmpty() || selectedTotal > 0,
                        onClick = { onApply(draft) },
                    )
                }
            }
        }
    }
}

/**
 * Text-only action button; when disabled it ignores clicks and is drawn in the secondary colour at
 * 45% alpha instead of primary.
 */
@Composable
internal fun BrowserAction(
    label: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    Text(
        text = label,
        modifier = Modifier
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        color = if (enabled) tokens.primary.toComposeColor() else tokens.textSecondary.toComposeColor().copy(alpha = 0.45f),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Family header that toggles all its categories, plus tiles per leaf category,
 * three per row.
 */
@Composable
internal fun BrowserFamilySection(
    family: PlaceCategoryGroup,
    counts: Map<String, Int>,
    draft: Set<String>,
    onToggleFamily: (List<String>) -> Unit,
    onToggleCategory: (String) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val color = Color(placeGroupColor(family))
    // Drops "other" so the section matches allCategories in the browser.
    val categories = family.orderedCategories.filterNot { it == "other" }
    // Counts only this family's categories found in the draft; an empty draft gives 0 here, so the
    // header and tiles show as unchecked.
    val selectedCount = categories.count { it in draft }
    // Null signals unavailable counts; the header then shows the unavailable text instead of a
    // number.
    val familyCount = if (counts.isEmpty()) null else family.countIn(counts)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The whole header row is the tap target for toggling the family, tinted with the family
        // colour at low alpha.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onToggleFamily(categories) },
            shape = RoundedCornerShape(18.dp),
            color = color.copy(alpha = 0.09f),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(color.copy(alpha = 0.18f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = placeGroupIcon(family),
                        contentDescription = null,
                        modifier = Modifier.size(23.dp),
                        tint = color,
                    )
                }
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        stringResource(labelRes(family)),
                        color = tokens.textPrimary.toComposeColor(),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        if (familyCount == null) stringResource(R.string.directory_counts_unavailable)
                        else stringResource(R.string.directory_places_count, formatCount(familyCount)),
                        color = tokens.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                    )
                }
                // Full check only when every category is in the draft and the family has at least
                // one category; partial covers 1 to size−1. With 3 categories, 2 selected is
                // partial, 3 is checked and 0 is neither.
                BrowserCheck(
                    selected = selectedCount == categories.size && categories.isNotEmpty(),
                    partial = selectedCount in 1 until categories.size,
                    color = color,
                )
            }
        }
        // Tiles are laid out three per row. For example, 7 categories give rows of 3, 3 and 1.
        categories.chunked(3).forEach { chunk ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                chunk.forEach { category ->
                    BrowserCategoryTile(
                        category = category,
                        color = color,
                        count = if (counts.isEmpty()) null else counts[category],
                        selected = category in draft,
                        onClick = { onToggleCategory(category) },
                        modifier = Modifier.weight(1f),
                    )
                }
                // Pads a short last row with weighted spacers so a lone tile still takes a third
                // of the width rather than stretching across the row.
                repeat(3 - chunk.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * One selectable leaf category. A null count means counts are unavailable and hides the number
 * line; a known count of zero or less dims the tile, which stays clickable.
 */
@Composable
private fun BrowserCategoryTile(
    category: String,
    color: Color,
    count: Int?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = LocalMascotTokens.current
    // A null count is not treated as empty, so tiles are only dimmed when a real count says there
    // are no places.
    val empty = count != null && count <= 0
    Surface(
        modifier = modifier
            .height(116.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        color = if (selected) color.copy(alpha = 0.15f) else tokens.surface.toComposeColor().copy(alpha = 0.72f),
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // The icon circle uses about half the normal alpha when empty, matching the dimmed
                // icon tint.
                Box(
                    modifier = Modifier
                        .size(50.dp)
                        .background(
                            color.copy(alpha = if (empty) 0.07f else 0.15f),
                            CircleShape,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = placeCategoryIcon(category, categoryIconSubclass(category)),
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = if (empty) tokens.textSecondary.toComposeColor().copy(alpha = 0.45f) else color,
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    stringResource(categoryLabelRes(category)),
                    color = if (empty) tokens.textSecondary.toComposeColor().copy(alpha = 0.55f) else tokens.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The number line is omitted entirely, not shown as zero, when counts are
                // unavailable.
                if (count != null) {
                    Text(
                        formatCount(count),
                        color = tokens.textSecondary.toComposeColor().copy(alpha = if (empty) 0.45f else 0.9f),
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                    )
                }
            }
            // The check sits in the top-right corner, drawn over the centred content by the
            // enclosing Box, and is smaller than the 22dp header check.
            BrowserCheck(
                selected = selected,
                color = color,
                size = 20.dp,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
            )
        }
    }
}

/**
 * Round indicator with three looks. Selected shows a filled circle with a white check. Partial
 * shows a coloured ring with a centred dot. Otherwise it shows a faint grey ring. Selected wins if
 * both flags are set, because of the order of the when branches.
 */
@Composable
private fun BrowserCheck(
    selected: Boolean,
    partial: Boolean = false,
    color: Color,
    size: Dp = 22.dp,
    modifier: Modifier = Modifier,
) {
    val tokens = LocalMascotTokens.current
    val active = selected || partial
    Box(
        modifier = modifier
            .size(size)
            .background(if (selected) color else Color.Transparent, CircleShape)
            .border(
                1.6.dp,
                if (active) color else tokens.textSecondary.toComposeColor().copy(alpha = 0.4f),
                CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Inner marks scale with size: at the default 22dp the check is 13.64dp and the dot
        // 7.48dp; at the tile's 20dp the check is 12.4dp.
        when {
            selected -> Icon(
                Icons.Filled.Check,
                null,
                modifier = Modifier.size(size * 0.62f),
                tint = Color.White,
            )
            partial -> Box(
                modifier = Modifier
                    .size(size * 0.34f)
                    .background(color, CircleShape),
            )
        }
    }
}

/**
 * Supplies the second argument to placeCategoryIcon: "dentist" for the dentist category and null
 * for every other category.
 */
private fun categoryIconSubclass(category: String): String? =
    if (category == "dentist") {
        "dentist"
    } else {
        null
    }
