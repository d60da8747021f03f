package com.alririx.parent.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/** Pill button in the primary colour over a light primary tint, for actions beside the main one. */
@Composable
fun MascotSecondaryButton(
    label: String,
    onClick: () -> Unit,
    tokens: ThemeTokens,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier.height(44.dp),
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = tokens.primary.toComposeColor().soft(0.12f),
            contentColor = tokens.primary.toComposeColor(),
            disabledContainerColor = tokens.surfaceElevated.toComposeColor(),
            disabledContentColor = tokens.textSecondary.toComposeColor(),
        ),
        contentPadding = PaddingValues(horizontal = 16.dp),
    ) {
        Text(label, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
