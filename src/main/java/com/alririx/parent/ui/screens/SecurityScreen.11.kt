package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// Draws a filled or outlined action button with an icon and a label.
@Composable
private fun SecurityActionButton(
    icon: ImageVector,
    label: String,
    filled: Boolean,
    danger: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Only the outlined branch reads danger, so a filled button looks the same whether danger is
    // set or not.
    if (filled) {
        Button(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = LocalMascotTokens.current.primary.toComposeColor(),
                contentColor = LocalMascotTokens.current.onPrimary.toComposeColor(),
                disabledContainerColor = LocalMascotTokens.current.surfaceElevated.toComposeColor(),
                disabledContentColor = LocalMascotTokens.current.textSecondary.toComposeColor(),
            ),
        ) {
            // The icon has no content description because the label beside it carries the meaning
            // for accessibility.
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(label)
        }
    } else {
        OutlinedButton(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            border = BorderStroke(
                1.dp,
                when {
                    // Disabled is checked before danger, so a disabled danger button gets the
                    // neutral outline rather than the danger shade.
                    !enabled -> LocalMascotTokens.current.outline.toComposeColor().soft(0.5f)
                    danger -> LocalMascotTokens.current.danger.toComposeColor().soft(0.5f)
                    else -> LocalMascotTokens.current.primary.toComposeColor().soft(0.4f)
                },
            ),
        ) {
            // Same order as the border: a disabled state overrides danger, and danger overrides
            // the primary default.
            val itemColor = when {
                !enabled -> LocalMascotTokens.current.textSecondary.toComposeColor()
                danger -> LocalMascotTokens.current.danger.toComposeColor()
                else -> LocalMascotTokens.current.primary.toComposeColor()
            }
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = itemColor)
            Spacer(Modifier.width(8.dp))
            Text(
                label,
                color = when {
                    // This repeats the itemColor choice and must stay in step with it so the icon
                    // and label always share one color.
                    !enabled -> LocalMascotTokens.current.textSecondary.toComposeColor()
                    danger -> LocalMascotTokens.current.danger.toComposeColor()
                    else -> LocalMascotTokens.current.primary.toComposeColor()
                },
            )
        }
    }
}
