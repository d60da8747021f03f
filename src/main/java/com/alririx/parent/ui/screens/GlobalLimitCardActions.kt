/*
 * Shows two filter chips for choosing whether the global limit pauses or locks. The current choice
 * is read from the draft, and a tap is handed to onActionChange instead of changing the draft
 * here.
 */
package com.alririx.parent.ui.screens

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.alririx.parent.R
import com.alririx.parent.shared.model.UsageAction
import com.alririx.parent.shared.model.UsageLimits

@Composable
private fun GlobalLimitCardActions(
    draft: UsageLimits,
    enabled: Boolean,
    onActionChange: (UsageAction) -> Unit,
) {
    // Decoded once so that both chips test selection against the same value.
    val action = UsageAction.fromWire(draft.action)
    // Each chip needs both the caller's enabled flag and draft.enabled, so a switched-off limit
    // greys out both choices.
    FilterChip(
        selected = action == UsageAction.PAUSE,
        onClick = { onActionChange(UsageAction.PAUSE) },
        enabled = enabled && draft.enabled,
        label = { Text(stringResource(R.string.screen_time_limit_action_pause)) },
    )
    FilterChip(
        selected = action == UsageAction.LOCK,
        onClick = { onActionChange(UsageAction.LOCK) },
        enabled = enabled && draft.enabled,
        label = { Text(stringResource(R.string.screen_time_limit_action_lock)) },
    )
}
