package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.DeviceSecurity
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.SecurityUiState
import com.alririx.parent.ui.components.formatAlertDate
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Renders the PIN section of the security screen. The buttons here only set the dialog flags to
 * true, and nothing in this class sets them back to false. A null security value is shown as "no
 * PIN".
 */
internal class SecurityScreenContent(
    private val tokens: ThemeTokens,
    private val security: DeviceSecurity?,
    private val deviceOwner: Boolean,
    private val showSetPin: MutableState<Boolean>,
    private val showRevealPin: MutableState<Boolean>,
    private val showClearPin: MutableState<Boolean>,
    private val showPinMode: MutableState<Boolean>,
    private val state: State<SecurityUiState>
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        Text(stringResource(R.string.security_pin_note), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(10.dp))
        // Only the phone's own report counts as active. A PIN stored by the parent but not yet
        // confirmed does not.
        val pinAppliedOnPhone = security?.pinConfigured == true
        // A PIN has been set but the device has not applied it yet
        val pinPendingApply = !pinAppliedOnPhone && security?.pinSetAt != null && security.pinAppliedAt == null
        // Order matters here. A pending clear outranks an active PIN, so a PIN that is still
        // applied but queued for removal shows "pending clear".
        val statusLabel = when {
            security?.pinClearPending == true ->
                stringResource(R.string.security_pin_pending_clear)
            pinAppliedOnPhone ->
                stringResource(R.string.security_pin_active)
            pinPendingApply ->
                stringResource(R.string.security_pin_pending_set)
            else ->
                stringResource(R.string.security_pin_none)
        }
        val statusColor = when {
            pinAppliedOnPhone -> tokens.success.toComposeColor()
            security?.pinClearPending == true -> tokens.warning.toComposeColor()
            pinPendingApply -> tokens.warning.toComposeColor()
            else -> tokens.textSecondary.toComposeColor()
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(38.dp).background(statusColor.soft(0.14f), CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Key, null, modifier = Modifier.size(19.dp), tint = statusColor)
            }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(statusLabel, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
                val appliedAt = security?.pinAppliedAt
                // The applied time shows whenever the phone has reported one, even while a clear
                // is pending.
                if (appliedAt != null) {
                    Text(stringResource(R.string.security_pin_applied_at, formatAlertDate(appliedAt)), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // PIN controls are only usable when the app is device owner. Otherwise the same primary
        // button is drawn disabled, with an explanation below it.
        if (deviceOwner) {
            Spacer(Modifier.height(12.dp))
            // A pending PIN still reads "set", because the label follows pinConfigured and not
            // pinSetAt.
            SecurityActionButton(
                Icons.Filled.Key,
                label = if (security?.pinConfigured == true) stringResource(R.string.security_pin_change) else stringResource(R.string.security_pin_set),
                primary = true,
                onClick = { showSetPin.value = true }
            )
            // Reveal and clear need a PIN the phone has applied. A PIN that is only pending offers
            // neither.
            if (security?.pinConfigured == true) {
                Spacer(Modifier.height(8.dp))
                SecurityActionButton(
                    Icons.Filled.Visibility,
                    label = stringResource(R.string.security_pin_reveal),
                    primary = false,
                    onClick = { showRevealPin.value = true }
                )
                Spacer(Modifier.height(8.dp))
                SecurityActionButton(
                    Icons.Filled.Delete,
                    label = stringResource(R.string.security_pin_clear),
                    primary = false,
                    danger = true,
                    onClick = { showClearPin.value = true }
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Security, null, modifier = Modifier.size(18.dp), tint = tokens.textSecondary.toComposeColor())
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.security_pin_mode), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
                    // Only "every_wake" selects the wake wording. Null or any other value falls
                    // back to the boot wording.
                    Text(
                        when (security?.pinMode) {
                            "every_wake" -> stringResource(R.string.security_pin_mode_wake)
                            else -> stringResource(R.string.security_pin_mode_boot)
                        },
                        color = tokens.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                TextButton(onClick = { showPinMode.value = true }) {
                    Text(stringResource(R.string.action_change), color = tokens.primary.toComposeColor())
                }
            }
        } else {
            Spacer(Modifier.height(12.dp))
            SecurityActionButton(
                Icons.Filled.Key,
                label = if (security?.pinConfigured == true) stringResource(R.string.security_pin_change) else stringResource(R.string.security_pin_set),
                primary = true,
                enabled = false,
                onClick = {}
            )
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.security_not_owner_title), color = tokens.warning.toComposeColor(), style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(2.dp))
            Text(stringResource(R.string.security_not_owner_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
        }
        // The saved notice and the error are checked separately, so both can show at once.
        if (state.value.pinSaved) {
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.security_pin_saved), color = tokens.success.toComposeColor(), style = MaterialTheme.typography.labelSmall)
        }
        // The error text comes from securityErrorText, so the colour is the only styling decided
        // here.
        state.value.pinError?.let { error ->
            Spacer(Modifier.height(8.dp))
            Text(securityErrorText(error), color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.labelSmall)
        }
    }
}
