package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Lists the preset's time ranges, one row per group of days.
 */
@Composable
private fun PresetCardContent(
    dayGroups: List<PresetDayGroup>,
    enabled: Boolean,
    accent: Color,
    tokens: ThemeTokens,
) {
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
        // A spacer goes only between groups, never before the first one. An empty list leaves just
        // the padded, empty column.
        dayGroups.forEachIndexed { index, group ->
            if (index > 0) Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative because the text beside it carries the meaning. When
                // disabled it uses the secondary colour so it dims along with the text.
                Icon(
                    imageVector = Icons.Filled.Schedule,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = if (enabled) accent else tokens.textSecondary.toComposeColor(),
                )
                Spacer(modifier = Modifier.width(6.dp))
                val dayLabel = presetDayGroupLabel(group.days)
                // Two ranges render as "<start> – <end>, <start> – <end>". The text then reads
                // "<days> · <ranges>".
                val ranges = group.ranges.joinToString(", ") { "${it.start} – ${it.end}" }
                Text(
                    text = "$dayLabel · $ranges",
                    color = if (enabled) tokens.textPrimary.toComposeColor()
                    else tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
