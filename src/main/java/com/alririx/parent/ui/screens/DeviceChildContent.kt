package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.data.ChildStatus
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Renders one child's device card; used as a plain composable lambda, with invoke drawing the row.
 */
private class DeviceChildContent(
    private val tokens: ThemeTokens,
    private val child: DemoChild,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .background(
                        Brush.linearGradient(listOf(tokens.blobSky.toComposeColor(), tokens.blobMint.toComposeColor())),
                        RoundedCornerShape(20.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // A null contentDescription marks the icon as decorative for accessibility
                // services.
                Icon(Icons.Filled.PhoneAndroid, null, Modifier.size(34.dp), tint = tokens.secondary.toComposeColor())
            }
            Spacer(Modifier.width(13.dp))
            // The weight lets this column take only the width left after the 72dp tile and 13dp
            // spacer, so long names ellipsize instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                // Fall back to the model when the device has no name
                val deviceName = child.device.name.ifBlank { child.device.model }
                // A whitespace-only name also counts as blank and falls back to the model.
                Text(
                    deviceName,
                    style = MaterialTheme.typography.titleLarge,
                    color = tokens.textPrimary.toComposeColor(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Only one line is shown; with no overflow set, longer text is clipped without an
                // ellipsis.
                Text(
                    stringResource(R.string.device_of_child, child.name),
                    style = MaterialTheme.typography.bodySmall,
                    color = tokens.textSecondary.toComposeColor(),
                    maxLines = 1,
                )
                Spacer(Modifier.height(6.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Every status other than ONLINE, not only a stale one, gets the stale label
                    // and warning colours; the background is the same tone softened at 0.15f.
                    TonePill(
                        if (child.status == ChildStatus.ONLINE) stringResource(R.string.status_online) else stringResource(R.string.status_stale),
                        if (child.status == ChildStatus.ONLINE) tokens.success.toComposeColor().soft(0.15f) else tokens.warning.toComposeColor().soft(0.15f),
                        if (child.status == ChildStatus.ONLINE) tokens.success.toComposeColor() else tokens.warning.toComposeColor(),
                    )
                    TonePill(
                        stringResource(R.string.device_android_version, child.device.osVersion),
                        tokens.surfaceElevated.toComposeColor(),
                        tokens.textSecondary.toComposeColor(),
                    )
                }
            }
        }
    }
}
