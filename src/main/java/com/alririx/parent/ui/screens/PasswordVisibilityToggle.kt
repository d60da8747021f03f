/*
 * Builds an icon button that flips a shared visibility flag for a password field; whatever reads
 * the same MutableState decides how the text is shown.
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

/**
 * The onClick lambda is remembered per state object, so it survives recomposition; each tap
 * negates the flag.
 */
@Composable
internal fun passwordVisibilityToggle(
    tokens: ThemeTokens,
    passwordVisible: MutableState<Boolean>,
): @Composable () -> Unit =
    {
        IconButton(onClick = remember(passwordVisible) { { passwordVisible.value = !passwordVisible.value } }) {
            // Icon and label name the next action: while visible it shows VisibilityOff with the
            // hide text, otherwise Visibility with the show text.
            Icon(
                imageVector = if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                contentDescription = stringResource(
                    if (passwordVisible.value) R.string.settings_password_hide else R.string.settings_password_show,
                ),
                tint = tokens.textSecondary.toComposeColor(),
            )
        }
    }
