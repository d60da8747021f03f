/*
 * Renders the alerts section of a child's detail screen. An empty list shows only a message;
 * otherwise up to three alert rows appear, separated by thin dividers and followed by a see-all
 * action. Every row and the see-all action call the same onOpenAlerts callback, so a tap never
 * opens one particular alert. All colors come from the passed ThemeTokens.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.model.Alert
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.components.alertTitle
import com.alririx.parent.ui.components.minutesSince
import com.alririx.parent.ui.components.relativeTime
import com.alririx.parent.ui.components.SecondaryTextAction
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Alerts are shown in the order given, and the caller decides which ones come first, since this
 * function only applies take(3).
 */
@Composable
private fun ChildDetailAlertsContent(
    alertsForChild: List<Alert>,
    tokens: ThemeTokens,
    onOpenAlerts: () -> Unit,
) {
    // The early return leaves the empty case with just the message and no see-all action below it.
    if (alertsForChild.isEmpty()) {
        Text(
            stringResource(R.string.child_alerts_empty),
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodyMedium,
        )
        return
    }

    // Only the first three alerts are drawn: with five alerts, indices 0 to 2 render and the other
    // two are reached through the see-all action.
    alertsForChild.take(3).forEachIndexed { index, alert ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onOpenAlerts)
                .padding(vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The status dot uses the danger color while the alert is unread and the outline color
            // once it is read.
            Box(
                modifier = Modifier
                    .size(9.dp)
                    .background(
                        color = if (alert.isRead) tokens.outline.toComposeColor() else tokens.danger.toComposeColor(),
                        shape = CircleShape,
                    ),
            )
            Spacer(Modifier.width(9.dp))
            // Weight 1f gives the text column whatever width is left after the dot, the spacer and
            // the optional pill, so a long title ellipsizes instead of pushing the pill off the
            // row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = alertTitle(alert),
                    color = tokens.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Shows the alert's age, formatted from the minutes elapsed since occurredAt.
                Text(
                    text = relativeTime(minutesSince(alert.occurredAt)),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Unread alerts also get a pill, tinted with the danger color at 0.14 softness, that
            // repeats the red dot as a text label.
            if (!alert.isRead) {
                TonePill(stringResource(R.string.alerts_unread_tag), tokens.danger.toComposeColor().soft(0.14f), tokens.danger.toComposeColor())
            }
        }
        // Dividers go only between rows: with three alerts shown, lastIndex is 2, so dividers
        // follow indices 0 and 1, and a single alert gets none.
        if (index < alertsForChild.take(3).lastIndex) {
            Box(Modifier.fillMaxWidth().height(1.dp).background(tokens.outline.toComposeColor().soft(0.22f)))
        }
    }
    // This gap separates the last row from the see-all action.
    Spacer(Modifier.height(6.dp))
    SecondaryTextAction(stringResource(R.string.child_alerts_see_all), onOpenAlerts)
}
