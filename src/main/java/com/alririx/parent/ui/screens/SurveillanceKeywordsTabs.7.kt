package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.SecondaryTextAction
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

@Composable
private fun ReviewAction(text: String, enabled: Boolean, onClick: () -> Unit) {
    val tokens = LocalMascotTokens.current
    TextButton(
        onClick = onClick,
        enabled = enabled,
        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp),
    ) {
        Text(
            text,
            color = (if (enabled) tokens.primary else tokens.textSecondary).toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
internal fun SurveillanceLoadingBox() {
    val tokens = LocalMascotTokens.current
    // Full width with 40dp above and below keeps the spinner centred in a visible block, not
    // collapsed to its own size.
    Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = tokens.primary.toComposeColor())
    }
}

@Composable
internal fun SurveillanceLoadErrorCard(text: String, onRetry: () -> Unit) {
    val tokens = LocalMascotTokens.current
    MascotCard {
        Text(text, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(10.dp))
        // The card only reports the error; any reload happens in onRetry.
        SecondaryTextAction(stringResource(R.string.surveillance_retry), onClick = onRetry)
    }
}
