package com.alririx.parent.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

/** Label of a list section, above its cards. */
@Composable
fun MascotSectionLabel(text: String, modifier: Modifier = Modifier) {
    val t = LocalMascotTokens.current
    Text(
        text,
        modifier = modifier.padding(start = 4.dp, top = 4.dp),
        color = t.textSecondary.toComposeColor(),
        style = MaterialTheme.typography.labelLarge,
    )
}
