package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Security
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
import com.alririx.parent.data.DemoChild
import com.alririx.parent.ui.SecurityUiState
import com.alririx.parent.ui.components.InfoRow
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.components.formatAlertDate
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// Card with the device's lock status, its name and the security info rows.
@Composable
private fun SecurityStatusCard(child: DemoChild, state: SecurityUiState, locked: Boolean) {
    val tokens = LocalMascotTokens.current
    // State may carry no security data, and every read below uses safe calls. With null, the card
    // shows no manual lock, schedule off, no PIN and "0" kiosk apps, and hides the until and
    // last-command rows.
    val security = state.security
    MascotCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Colour and icon follow the locked argument, not a field of the security state.
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .background(
                        if (locked) tokens.danger.toComposeColor().soft(0.14f)
                        else tokens.success.toComposeColor().soft(0.14f),
                        RoundedCornerShape(18.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = if (locked) Icons.Filled.Lock else Icons.Filled.LockOpen,
                    contentDescription = null,
                    modifier = Modifier.size(27.dp),
                    tint = if (locked) tokens.danger.toComposeColor() else tokens.success.toComposeColor(),
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    if (locked) stringResource(R.string.security_status_locked)
                    else stringResource(R.string.security_status_unlocked),
                    style = MaterialTheme.typography.titleMedium,
                    color = tokens.textPrimary.toComposeColor(),
                )
                // A blank name, whether empty or whitespace only, falls back to the device model.
                Text(
                    child.device.name.ifBlank { child.device.model },
                    style = MaterialTheme.typography.bodySmall,
                    color = tokens.textSecondary.toComposeColor(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The temporary pill shows only on an explicit true. Null or false hides it.
            if (security?.manualUnlockActive == true) {
                TonePill(
                    stringResource(R.string.security_status_temporary),
                    tokens.primary.toComposeColor().soft(0.14f),
                    tokens.primary.toComposeColor(),
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        InfoRow(
            Icons.Filled.Lock,
            stringResource(R.string.security_status_manual_lock),
            if (security?.manualLocked == true) memoryOrDash(security.manualLockAt)
            else stringResource(R.string.security_status_no),
        )
        // The non-null check also smart-casts security, so the member access below needs no safe
        // call.
        if (security?.manualUnlockUntil != null) {
            InfoRow(Icons.Filled.LockOpen, stringResource(R.string.security_status_until), security.manualUnlockUntil.formatAlertDate())
        }
        InfoRow(
            Icons.Filled.Schedule,
            stringResource(R.string.security_status_schedule),
            if (security?.scheduleEnabled == true) stringResource(R.string.security_status_schedule_on)
            else stringResource(R.string.security_status_schedule_off),
        )
        InfoRow(
            Icons.Filled.Key,
            stringResource(R.string.security_status_screen_pin),
            when {
                // Order matters: an active PIN wins over any pending state, and a pending clear is
                // reported before a pending set when both could match.
                security?.pinConfigured == true -> stringResource(R.string.security_status_pin_active)
                security?.pinClearPending == true -> stringResource(R.string.security_pin_pending_clear)
                // PIN was set by the parent but the device has not applied it yet.
                security?.pinSetAt != null && security.pinAppliedAt == null -> stringResource(R.string.security_pin_pending_set)
                else -> stringResource(R.string.security_status_pin_none)
            },
        )
        // Shows "0" when either the security state or its count is null.
        InfoRow(
            Icons.Filled.Security,
            stringResource(R.string.security_status_kiosk_apps),
            security?.kioskAppCount?.toString() ?: "0",
        )
        // This row appears only when a last command exists, and it is the only one passed last =
        // true.
        security?.lastCommand?.let { command ->
            InfoRow(
                Icons.Filled.History,
                stringResource(R.string.security_status_last_command),
                "${commandLabel(command.command)} · ${commandStatusLabel(command.status)}",
                last = true,
            )
        }
    }
}
