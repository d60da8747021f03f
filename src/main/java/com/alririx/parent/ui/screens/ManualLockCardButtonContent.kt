/*
 * Fills a quick-unlock button's row with a small spinner while saving is true or an unlock icon
 * otherwise, followed by a gap and the call-to-action label. Because it extends RowScope, it can
 * only be called inside a Row-like content lambda.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

@Composable
private fun RowScope.ManualLockCardButtonContent(
    saving: Boolean,
    tokens: ThemeTokens,
) {
    if (saving) {
        // At 16 dp, the spinner is slightly smaller than the 18 dp icon, and it uses the theme's
        // surface colour instead of the indicator's default.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = tokens.surface.toComposeColor(),
            strokeWidth = 2.dp,
        )
    } else {
        Icon(
            Icons.Filled.LockOpen,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }
    // The spacer and label sit outside the branch, so only the leading glyph changes between
    // states.
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.screen_time_quick_unlock_cta))
}
