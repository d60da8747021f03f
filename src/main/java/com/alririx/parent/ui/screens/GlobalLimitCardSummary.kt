/*
 * Lays out one summary row for the day editor: an accent-tinted schedule icon, a column holding a
 * title above the caller's daysSummary text, and a trailing arrow icon. Every colour is taken from
 * the passed ThemeTokens through toComposeColor, so the row follows whichever theme the caller
 * supplies.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

@Composable
private fun GlobalLimitCardSummary(tokens: ThemeTokens, daysSummary: String) = Row(
    Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // Both icons pass a null content description, so accessibility services skip them and the two
    // texts carry the meaning.
    Icon(Icons.Filled.Schedule, null,
        Modifier.size(22.dp), tint = tokens.accent.toComposeColor())
    Spacer(Modifier.width(10.dp))
    // weight(1f) gives the column the width left after the 22 dp icon, the 10 dp spacer and the
    // arrow, which keeps the arrow at the row's end.
    Column(Modifier.weight(1f)) {
        Text(stringResource(R.string.screen_time_day_editor_button),
            color = tokens.textPrimary.toComposeColor(),
            style = MaterialTheme.typography.titleSmall)
        // Shown as given, so the caller must format the day summary beforehand.
        Text(daysSummary,
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodySmall)
    }
    Icon(Icons.Filled.KeyboardArrowRight, null,
        tint = tokens.textSecondary.toComposeColor())
}
