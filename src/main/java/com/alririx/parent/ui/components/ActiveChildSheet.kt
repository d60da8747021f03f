/*
 * Lays out the home screen's sheet for one child from a DemoChild, an optional place text and
 * three callbacks. Every colour comes from LocalMascotTokens, which is read once and converted
 * where it is used. The sheet keeps no state of its own. Taps go straight to onMap, onAlerts and
 * onDetail, and what it shows changes only when the caller passes a new child or placeContext.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.alririx.parent.data.DemoChild
import com.alririx.parent.ui.icons.MascotIcons
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * The bottom sheet of the home screen for one child: avatar, name, status and last update, place
 * (placeContext when known, else the child's own place) and battery, then the map, alerts and
 * detail actions.
 */
@Composable
fun ActiveChildSheet(
    child: DemoChild,
    placeContext: String?,
    onDetail: () -> Unit,
    onMap: () -> Unit,
    onAlerts: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reading the composition local subscribes the sheet to it, so a theme change recomposes it
    // with the new colours.
    val t = LocalMascotTokens.current
    Surface(
        modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = t.sheetSurface.toComposeColor(),
        shadowElevation = 8.dp,
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ChildAvatar(child.avatar, t, Modifier.size(52.dp), contentDescription = child.name)
                Spacer(Modifier.width(12.dp))
                // Weight 1 gives the text column whatever width is left after the 52 dp avatar,
                // the 12 dp gap and the battery label. Long names and places then ellipsize
                // instead of pushing the battery off the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        child.name,
                        color = t.textPrimary.toComposeColor(),
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        StatusDot(child.status, size = 10.dp)
                        Spacer(Modifier.width(4.dp))
                        // Status and time share one line, joined by a middle dot. For example, a
                        // child with minutesAgo 5 shows its status label, the dot, then the text
                        // relativeTime gives for 5.
                        Text(
                            "${statusLabel(child.status)} · ${relativeTime(child.minutesAgo)}",
                            color = t.textSecondary.toComposeColor(),
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Any non-null placeContext wins over the child's own place resource, even an
                    // empty one.
                    Text(
                        placeContext ?: stringResource(child.placeRes),
                        color = t.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The battery label sits last in the row, so it keeps the row's right edge no
                // matter how long the name is.
                BatteryLabel(child.batteryPct)
            }
            Spacer(Modifier.height(14.dp))
            // Both soft actions take weight 1, so they split the row evenly above the full-width
            // details action.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SoftAction(stringResource(R.string.home_sheet_map), onMap, Modifier.weight(1f), icon = MascotIcons.Pin)
                SoftAction(stringResource(R.string.home_sheet_alerts), onAlerts, Modifier.weight(1f), icon = MascotIcons.Bell)
            }
            Spacer(Modifier.height(8.dp))
            PrimaryAction(
                stringResource(R.string.home_view_details),
                onDetail,
                Modifier.fillMaxWidth(),
                icon = MascotIcons.ArrowRight,
            )
        }
    }
}
