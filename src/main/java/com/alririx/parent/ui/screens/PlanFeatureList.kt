/*
 * Renders a plan's feature checklist inside a padded column. The shared PlanFeatureEntries
 * catalogue is narrowed to the keys present in plan.features, and each remaining entry becomes one
 * row. Each row's icon, colors and trailing badge are chosen from plan.isEnabled for that key.
 * Rows are separated by thin outline dividers, and a fixed note closes the list. All colors come
 * from the passed ThemeTokens via toComposeColor, so the list follows whatever theme the caller
 * supplies.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.PlanEntitlements
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Holds no state of its own: the output depends only on tokens, plan and string resources, so the
 * caller owns both inputs.
 */
@Composable
internal fun PlanFeatureList(
    tokens: ThemeTokens,
    plan: PlanEntitlements
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only features the plan reports on are listed.
        val configuredFeatures = PlanFeatureEntries.filter { plan.features.containsKey(it.key) }
        // The index is kept only so the divider check can find the last row. Row order follows
        // PlanFeatureEntries, not the order of plan.features.
        configuredFeatures.forEachIndexed { index, entry ->
            val enabled = plan.isEnabled(entry.key)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .background(
                            if (enabled) toComposeColor(tokens.success).soft(0.14f) else toComposeColor(tokens.textSecondary).soft(0.1f),
                            CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = if (enabled) Icons.Filled.Check else Icons.Filled.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (enabled) toComposeColor(tokens.success) else toComposeColor(tokens.textSecondary)
                    )
                }
                Spacer(Modifier.width(9.dp))
                // weight(1f) lets the label take the space left after the 24 dp circle and 9 dp
                // gap, which pushes the badge to the right edge. Long labels are cut to one line
                // with an ellipsis instead of wrapping.
                Text(
                    text = stringResource(entry.labelRes),
                    modifier = Modifier.weight(1f),
                    color = toComposeColor(tokens.textPrimary),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
                if (enabled) {
                    Text(
                        stringResource(R.string.plan_included),
                        color = toComposeColor(tokens.success),
                        style = MaterialTheme.typography.labelSmall
                    )
                } else {
                    TonePill(
                        text = stringResource(R.string.plan_premium),
                        color = toComposeColor(tokens.warning).soft(0.15f),
                        contentColor = toComposeColor(tokens.warning)
                    )
                }
            }
            // Dividers go only between rows. With three configured features, lastIndex is 2, so
            // indices 0 and 1 get a divider and index 2 does not.
            if (index < configuredFeatures.lastIndex) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(toComposeColor(tokens.outline).soft(0.22f))
                )
            }
        }
        // This sits outside the loop, so with no configured features the spacer and note still
        // appear alone.
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.plan_features_note),
            color = toComposeColor(tokens.textSecondary),
            style = MaterialTheme.typography.bodySmall
        )
    }
}
