/*
 * Draws the eye icon button for the PIN field itself. It toggles a caller-owned visibility flag
 * and picks its icon and description from that same flag. It works like the confirmation toggle
 * but is bound to a separate state, so each field is revealed independently.
 */
package com.alririx.parent.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

/** Trailing icon button that shows or hides the PIN field. */
internal class PinVisibilityToggle(
    private val pinVisible: MutableState<Boolean>,
    private val tokens: ThemeTokens,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keying on the state object keeps one click lambda across recompositions unless a
        // different state is supplied.
        val onClick = remember(pinVisible) {
        {
        pinVisible.value = !pinVisible.value
    }
        }
        IconButton(onClick = onClick) {
            // When pinVisible is true, a tap would hide the text, so the crossed-out eye and the
            // hide label are shown.
            Icon(if (pinVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, contentDescription = stringResource(if (pinVisible.value) R.string.security_pin_hide else R.string.security_pin_show), tint = tokens.textSecondary.toComposeColor())
        }
    }
}
