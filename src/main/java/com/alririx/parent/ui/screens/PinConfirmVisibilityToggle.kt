/*
 * Draws an eye icon button that flips whether the PIN confirmation field shows its text. The icon
 * and its description are read from the same caller-owned flag that the click toggles, so Compose
 * redraws the button with the opposite icon. Implementing a composable function type lets an
 * instance be passed directly as a trailing-icon slot.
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

/** Trailing icon button that shows or hides the PIN confirmation field. */
internal class PinConfirmVisibilityToggle(
    private val pinConfirmVisible: MutableState<Boolean>,
    private val tokens: ThemeTokens,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on the state object, the same click lambda is kept across recompositions and
        // rebuilt only when a different state is passed in.
        val onClick = remember(pinConfirmVisible) {
        {
        pinConfirmVisible.value = !pinConfirmVisible.value
    }
        }
        IconButton(onClick = onClick) {
            // While visible, the crossed-out eye and the hide label show what a tap will do next.
            Icon(if (pinConfirmVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, contentDescription = stringResource(if (pinConfirmVisible.value) R.string.security_pin_hide else R.string.security_pin_show), tint = tokens.textSecondary.toComposeColor())
        }
    }
}
