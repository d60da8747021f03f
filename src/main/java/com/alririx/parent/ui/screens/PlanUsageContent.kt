/*
 * Draws a plan usage card with three parts: a title row showing how many children are in use
 * against the plan limit, a rounded progress bar whose filled width is the child-to-limit ratio,
 * and a note underneath. Colors come from the given ThemeTokens through toComposeColor, and text
 * comes from string resources.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

@Composable
internal fun PlanUsageContent(
    limit: Int,
    t: ThemeTokens,
    childCount: Int,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title's weight(1f) takes up the leftover width, which pushes the count label to the
        // right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.plan_usage_title),
                style = MaterialTheme.typography.titleMedium,
                color = t.textPrimary.toComposeColor(),
                modifier = Modifier.weight(1f),
            )
            // childCount and limit are passed in that order, so the format string's first
            // placeholder is the count.
            Text(
                stringResource(R.string.plan_children_usage, childCount, limit),
                style = MaterialTheme.typography.labelLarge,
                color = t.primary.toComposeColor(),
            )
        }
        Spacer(Modifier.height(9.dp))
        // A limit of zero or less gives 0 and avoids division by zero. Otherwise the ratio is
        // clamped: 2 of 4 gives 0.5, and 5 of 3 (1.67) is capped at 1, a full bar.
        val fraction = if (limit <= 0) 0f else (childCount.toFloat() / limit).coerceIn(0f, 1f)
        // This is the full-width track. RoundedCornerShape(50) means 50 percent corners, which
        // gives pill-shaped ends.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(9.dp)
                .background(t.surfaceElevated.toComposeColor(), RoundedCornerShape(50)),
        ) {
            // The fill sits inside the track at the same height, taking fraction of the track's
            // width. At 0 it has no width and nothing shows.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(9.dp)
                    .background(
                        Brush.horizontalGradient(listOf(t.primary.toComposeColor(), t.secondary.toComposeColor())),
                        RoundedCornerShape(50),
                    ),
            )
        }
        Spacer(Modifier.height(7.dp))
        // The note uses textSecondary and a smaller style than the title row.
        Text(
            stringResource(R.string.plan_usage_note),
            style = MaterialTheme.typography.bodySmall,
            color = t.textSecondary.toComposeColor(),
        )
    }
}
