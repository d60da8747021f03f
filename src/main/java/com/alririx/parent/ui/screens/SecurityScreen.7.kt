package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// A labelled, bordered text input whose colours come from the app's theme tokens.
@Composable
private fun ScheduleMessageField(
    label: String,
    value: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = tokens.surfaceElevated.toComposeColor(),
        border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.35f))
    ) {
        // BasicTextField draws no border or background, so this Surface supplies them.
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)
        ) {
            // The label stays above the input, even when the value is empty.
            Text(
                text = label,
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(Modifier.height(4.dp))
            // The field is controlled: it always shows the passed value, so typing has no visible
            // effect unless the caller stores what onValueChange delivers. maxLines caps the
            // height at two lines; longer text scrolls and is not cut. BasicTextField's default
            // cursor is black, hence the theme brush.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                textStyle = MaterialTheme.typography.bodyMedium.copy(
                    color = tokens.textPrimary.toComposeColor()
                ),
                maxLines = 2,
                cursorBrush = SolidColor(tokens.primary.toComposeColor())
            )
        }
    }
}
