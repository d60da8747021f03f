package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.components.formatAlertDate
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// Helpers that turn security command and status codes into labels and colours,
// and the memory-or-dash formatter.
@Composable
private fun commandLabel(command: String): String = stringResource(
    when (command) {
        "lock" -> R.string.security_command_lock
        "unlock" -> R.string.security_command_unlock
        "reboot" -> R.string.security_command_reboot
        "set_pin" -> R.string.security_command_set_pin
        "clear_pin" -> R.string.security_command_clear_pin
        "grant_time" -> R.string.security_command_grant_time
        "refresh_policy" -> R.string.security_command_refresh_policy
        else -> R.string.security_command_unknown
    }
)

/**
 * Codes match exactly and case-sensitively. Any other code shows the generic unknown label, never
 * the raw string.
 */
@Composable
private fun commandStatusLabel(status: String): String = stringResource(
    when (status) {
        "pending" -> R.string.security_command_status_pending
        "done" -> R.string.security_command_status_done
        "delivered" -> R.string.security_command_status_delivered
        "failed" -> R.string.security_command_status_failed
        "cancelled" -> R.string.security_command_status_cancelled
        else -> R.string.security_command_status_unknown
    }
)

/**
 * Background for a status chip: the theme colour at soft(0.14f) tint. "pending" and "delivered"
 * share the warning colour. Unrecognised codes get the plain elevated surface.
 */
private fun commandStatusColor(status: String, tokens: ThemeTokens): Color = when (status) {
    "done" -> tokens.success.toComposeColor().soft(0.14f)
    "failed" -> tokens.danger.toComposeColor().soft(0.14f)
    "pending", "delivered" -> tokens.warning.toComposeColor().soft(0.14f)
    else -> tokens.surfaceElevated.toComposeColor()
}

/**
 * Must group statuses the same way as commandStatusColor, so text uses the full-strength colour
 * over its own tinted background.
 */
private fun commandStatusContentColor(status: String, tokens: ThemeTokens): Color = when (status) {
    "done" -> tokens.success.toComposeColor()
    "failed" -> tokens.danger.toComposeColor()
    "pending", "delivered" -> tokens.warning.toComposeColor()
    else -> tokens.textSecondary.toComposeColor()
}

/**
 * Null, empty or whitespace-only input shows an em dash instead of reaching formatAlertDate; any
 * other text is passed to it unchanged.
 */
private fun memoryOrDash(raw: String?): String = if (raw.isNullOrBlank()) "—" else formatAlertDate(raw)
