package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// Card for one schedule preset: icon, title, status pill, enable switch, day ranges and edit action.
@Composable
private fun PresetCard(
    preset: SchedulePreset,
    enabled: Boolean,
    suspended: Boolean,
    days: Map<Int, List<PresetRange>>,
    saving: Boolean,
    onToggle: (Boolean) -> Unit,
    onEdit: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // Suspended is checked before enabled, so a suspended preset takes the warning colour whatever
    // its switch says. This accent is also used by the day groups and the edit action.
    val accent = when {
        suspended -> tokens.warning.toComposeColor()
        enabled -> tokens.primary.toComposeColor()
        else -> tokens.textSecondary.toComposeColor()
    }
    val shape = RoundedCornerShape(24.dp)
    // Only an enabled card is tinted. A disabled card, suspended or not, keeps the plain surface.
    val cardColor = if (enabled) {
        // Compositing over the background gives the tint a solid base instead of letting content
        // behind the card show through.
        soft(accent, 0.10f).compositeOver(tokens.background.toComposeColor())
    } else {
        tokens.surface.toComposeColor()
    }
    val border = BorderStroke(
        1.dp,
        if (enabled) soft(accent, 0.26f) else soft(tokens.outline.toComposeColor(), 0.45f),
    )
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = cardColor,
        tonalElevation = 0.dp,
        shadowElevation = if (enabled) 2.dp else 0.dp,
        border = border,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .background(
                            if (enabled) soft(accent, 0.14f) else tokens.surfaceElevated.toComposeColor(),
                            RoundedCornerShape(16.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative because the title beside it names the preset.
                    Icon(
                        imageVector = preset.icon,
                        contentDescription = null,
                        modifier = Modifier.size(23.dp),
                        tint = if (enabled) accent else tokens.textSecondary.toComposeColor(),
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                // The weight gives this column the leftover width, so long text ellipsizes instead
                // of pushing the switch off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // This weight keeps the status pill visible and ellipsizes the title
                        // first.
                        Text(
                            text = stringResource(preset.titleRes),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.titleMedium,
                            color = tokens.textPrimary.toComposeColor(),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // Label precedence matches the accent: suspended, then active, then
                        // inactive. The pill background is tinted only when enabled, so a
                        // suspended but disabled preset gets warning text on the elevated surface.
                        TonePill(
                            text = stringResource(
                                when {
                                    suspended -> R.string.security_schedule_preset_suspended
                                    enabled -> R.string.security_schedule_preset_active
                                    else -> R.string.security_schedule_preset_inactive
                                },
                            ),
                            background = if (enabled) soft(if (suspended) tokens.warning.toComposeColor() else tokens.primary.toComposeColor(), 0.14f) else tokens.surfaceElevated.toComposeColor(),
                            content = if (suspended) tokens.warning.toComposeColor() else if (enabled) tokens.primary.toComposeColor() else tokens.textSecondary.toComposeColor(),
                        )
                    }
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = stringResource(preset.descriptionRes),
                        style = MaterialTheme.typography.bodySmall,
                        color = tokens.textSecondary.toComposeColor(),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // The switch is locked while saving so a second toggle cannot start before the
                // first is stored. onToggle receives the new checked value.
                Switch(
                    checked = enabled,
                    onCheckedChange = onToggle,
                    enabled = !saving,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = tokens.onPrimary.toComposeColor(),
                        checkedTrackColor = tokens.primary.toComposeColor(),
                        uncheckedThumbColor = tokens.surface.toComposeColor(),
                        uncheckedTrackColor = tokens.outline.toComposeColor(),
                    ),
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            // If no day ranges are grouped, a short notice is shown instead of an empty panel.
            val groups = days.groupPresetDays()
            if (groups.isEmpty()) {
                Text(
                    text = stringResource(R.string.security_schedule_empty),
                    style = MaterialTheme.typography.labelSmall,
                    color = tokens.textSecondary.toComposeColor(),
                )
            } else {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = tokens.surfaceElevated.toComposeColor(),
                ) {
                    // Passing enabled as active lets the day ranges follow the card's on or off
                    // state.
                    PresetDayGroupsContent(groups = groups, active = enabled, accent = accent, tokens = tokens)
                }
            }
            // The hint depends only on suspended, so it also appears when the switch is off.
            if (suspended) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = stringResource(R.string.security_schedule_preset_suspended_hint),
                    style = MaterialTheme.typography.labelSmall,
                    color = tokens.warning.toComposeColor(),
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This spacer pushes the edit action to the trailing edge.
                Spacer(modifier = Modifier.weight(1f))
                // Editing is blocked while saving, like the switch. RoundedCornerShape(50) is a
                // percentage, so the button is pill-shaped at any size.
                Surface(
                    modifier = Modifier.clickable(enabled = !saving, onClick = onEdit),
                    shape = RoundedCornerShape(50),
                    color = soft(accent, 0.12f),
                ) {
                    PresetEditLabel(accent = accent)
                }
            }
        }
    }
}
