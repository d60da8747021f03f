package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.DeviceSchedule
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor
import java.util.Calendar

// Schedule hero card of the security screen. It reads the schedule and the current
// time to show the state, the next slot and the active presets.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ScheduleHero(schedule: DeviceSchedule) {
    val tokens = LocalMascotTokens.current
    // The current time is read during composition, so the state and next slot are only as fresh as
    // the last recomposition.
    val today = Calendar.getInstance()
    // Calendar numbers days Sunday=1 to Saturday=7, so adding 5 mod 7 makes Monday 0 and Sunday 6;
    // for example, Monday gives (2 + 5) % 7 = 0.
    val todayMondayIndexed = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7
    // This gives minutes since midnight, from 0 to 1439; 14:30 gives 14 * 60 + 30 = 870.
    val minuteOfDay = today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE)
    val enabledSlots = schedule.slots.count { it.enabled }
    // This counts distinct presets, not slots. Two enabled slots that map to the same preset count
    // once, and a key matching no preset adds nothing.
    val activeCategories = schedule.slots
        .filter { it.enabled && it.presetKey != null }
        .mapNotNull { slot ->
            schedulePresets.firstOrNull { slot.presetKey in it.windowKeys }?.id
        }
        .distinct()
        .size
    // The next slot is looked up only while the schedule is on; otherwise the subtitle never reads
    // it.
    val next = if (schedule.enabled) nextScheduleSlot(schedule, todayMondayIndexed, minuteOfDay) else null
    // Title and accent use the same three-way order (on, suspended with enabled slots, off) and
    // should change together.
    val title = when {
        schedule.enabled -> stringResource(R.string.protection_schedule_enabled)
        enabledSlots > 0 -> stringResource(R.string.protection_schedule_suspended)
        else -> stringResource(R.string.protection_schedule_disabled)
    }
    val accent = when {
        schedule.enabled -> tokens.primary.toComposeColor()
        enabledSlots > 0 -> tokens.warning.toComposeColor()
        else -> tokens.textSecondary.toComposeColor()
    }
    // Branch order matters. The off-with-no-slots case must come before the plain off case, which
    // shows the slot count instead.
    val subtitle = when {
        !schedule.enabled && enabledSlots == 0 -> stringResource(R.string.security_schedule_enable_desc)
        !schedule.enabled -> stringResource(R.string.protection_schedule_active_slots, enabledSlots)
        next == null -> stringResource(R.string.protection_next_none)
        else -> {
            // A slot whose key matches no preset is shown with the custom slot label.
            val preset = schedulePresets.firstOrNull { next.slot.presetKey in it.windowKeys }
                ?.titleRes
                ?.let { stringResource(it) }
                ?: stringResource(R.string.protection_custom_slot)
            // Offsets 0 and 1 read as today and tomorrow. Later days add the offset to today's
            // Monday-based index; from Friday (4), 3 days ahead gives 0, Monday.
            when (next.daysAhead) {
                0 -> stringResource(R.string.protection_next_today, next.slot.start, preset)
                1 -> stringResource(R.string.protection_next_tomorrow, next.slot.start, preset)
                else -> stringResource(
                    R.string.protection_next_day,
                    dayLongLabel((next.daysAhead + todayMondayIndexed) % 7),
                    next.slot.start,
                    preset
                )
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = accent.soft(0.10f).compositeOver(tokens.background.toComposeColor()),
        shadowElevation = 2.dp,
        border = BorderStroke(1.dp, accent.soft(0.24f))
    ) {
        Column(Modifier.padding(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(58.dp)
                        .background(accent.soft(0.16f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.Schedule,
                        contentDescription = null,
                        tint = accent,
                        modifier = Modifier.size(28.dp)
                    )
                }
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleLarge,
                        color = tokens.textPrimary.toComposeColor(),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = tokens.textSecondary.toComposeColor(),
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The count is passed twice: once to choose the plural form, once as the format
                // argument.
                StatusPill(
                    text = pluralStringResource(
                        R.plurals.protection_active_categories,
                        activeCategories,
                        activeCategories
                    ),
                    color = accent,
                    textColor = tokens.textPrimary.toComposeColor()
                )
                StatusPill(
                    text = pluralStringResource(R.plurals.protection_active_slots, enabledSlots, enabledSlots),
                    color = tokens.textSecondary.toComposeColor(),
                    textColor = tokens.textPrimary.toComposeColor()
                )
            }
        }
    }
}
