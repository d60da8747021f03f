package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.DeviceScheduleSlot
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

// Draws one custom schedule slot row: the day and time range,
// the optional message, an enable switch and a delete button.
@Composable
private fun CustomScheduleSlotRow(
    slot: DeviceScheduleSlot,
    saving: Boolean,
    onToggle: (Boolean) -> Unit,
    onDelete: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    Surface(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 3.dp), shape = RoundedCornerShape(16.dp), color = tokens.surfaceElevated.toComposeColor()) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column only the width left after the switch and delete
            // button, so long text never pushes them out of the row.
            Column(modifier = Modifier.weight(1f)) {
                // The time range is shown as "start – end" from the values' string forms.
                Text(
                    stringResource(R.string.security_schedule_slot_range, dayLongLabel(slot.dayOfWeek), "${slot.start} – ${slot.end}"),
                    color = tokens.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall,
                )
                // An empty or whitespace-only message adds no second line.
                if (slot.message.isNotBlank()) {
                    Text(
                        slot.message,
                        color = tokens.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The switch shows slot.enabled and keeps no state of its own, so it flips only when
            // the caller passes an updated slot. It is disabled, like delete, while saving is
            // true, so no second change starts before the current save ends.
            Switch(
                checked = slot.enabled,
                onCheckedChange = onToggle,
                enabled = !saving,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = tokens.onPrimary.toComposeColor(),
                    checkedTrackColor = tokens.primary.toComposeColor(),
                    uncheckedThumbColor = tokens.surface.toComposeColor(),
                    uncheckedTrackColor = tokens.outline.toComposeColor(),
                ),
            )
            IconButton(onClick = onDelete, enabled = !saving) {
                // This description names the button for screen readers, since it shows only an
                // icon.
                Icon(Icons.Outlined.DeleteOutline, stringResource(R.string.action_remove), tint = tokens.danger.toComposeColor())
            }
        }
    }
}
