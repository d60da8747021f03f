/*
 * Renders one rounded pill whose content depends on isFamilyView. In the family view it shows a
 * group icon and home_family_pill formatted with count. Otherwise it shows activeName, with a
 * status dot before it and a coloured status label after it only when status is non-null. The
 * whole pill is a single clickable Surface that calls onToggle, and it keeps no state of its own.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.data.ChildStatus
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * The pill that switches between the family view and the focused child. In the family view it
 * names the family and its size; otherwise the active child, with its status when one is given.
 */
@Composable
fun FamilyPill(
    activeName: String,
    count: Int,
    isFamilyView: Boolean,
    status: ChildStatus?,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = LocalMascotTokens.current
    // The int in RoundedCornerShape(50) is a percent, so both ends stay fully round at any width.
    Surface(
        onClick = onToggle,
        modifier = modifier,
        shape = RoundedCornerShape(50),
        color = t.surface.toComposeColor(),
        shadowElevation = 4.dp,
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // In the family view, activeName and status are ignored entirely.
            if (isFamilyView) {
                Icon(Icons.Filled.Groups, contentDescription = null, modifier = Modifier.size(18.dp), tint = t.primary.toComposeColor())
                Spacer(Modifier.width(6.dp))
                // count is passed as the format argument of home_family_pill. The name is not
                // ellipsized here, unlike in the child branch.
                Text(
                    stringResource(R.string.home_family_pill, count),
                    color = t.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.labelLarge,
                    maxLines = 1,
                )
            } else {
                // A null status drops both the dot and the label, leaving only the name. The two
                // checks must stay in step, or a spacer could be left without its dot or label.
                if (status != null) {
                    StatusDot(status, size = 10.dp)
                    Spacer(Modifier.width(6.dp))
                }
                Text(
                    activeName,
                    color = t.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.labelLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (status != null) {
                    Spacer(Modifier.width(6.dp))
                    // The label takes its colour from statusColor, so the status reads in its own
                    // colour rather than the primary text colour.
                    Text(
                        statusLabel(status),
                        color = statusColor(status, t),
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
