package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alririx.parent.shared.model.DeviceCommandSummary
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.components.formatAlertDate
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// Draws one row of the device command history,
// showing the command, its time, any error and a status pill.
@Composable
private fun CommandHistoryRow(command: DeviceCommandSummary) {
    val mascot = LocalMascotTokens.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = mascot.surface.toComposeColor(),
        border = BorderStroke(1.dp, mascot.outline.toComposeColor().soft(0.4f)),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(mascot.secondary.toComposeColor().soft(0.12f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // A null content description makes accessibility services skip this decorative
                // icon.
                Icon(
                    Icons.Filled.History,
                    null,
                    Modifier.size(18.dp),
                    tint = mascot.secondary.toComposeColor(),
                )
            }
            Spacer(Modifier.width(10.dp))
            // Weight 1f gives the text column only the width left after the icon and pill, so long
            // labels wrap inside it instead of pushing the status pill off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    commandLabel(command.command),
                    color = mascot.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    formatAlertDate(command.createdAt),
                    color = mascot.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
                // The error line appears only when the text is non-null and not blank, so
                // whitespace-only errors add no empty line.
                if (!command.error.isNullOrBlank()) {
                    // Two lines with an ellipsis keep a long error from making one row much taller
                    // than the rest.
                    Text(
                        command.error ?: "",
                        color = mascot.danger.toComposeColor(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // Label, background and content colour all come from the same status, so the pill's
            // text and colours always match.
            TonePill(
                commandStatusLabel(command.status),
                commandStatusColor(command.status, mascot),
                commandStatusContentColor(command.status, mascot),
            )
        }
    }
}
