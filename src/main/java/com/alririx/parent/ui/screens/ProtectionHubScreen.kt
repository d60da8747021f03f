/*
 * Builds the parent-side protection hub for one child by reading the child list and the security
 * state from ParentViewModel. From them it derives a live status (loading, error, temporary
 * unlock, scheduled lock, unlocked, off or locked), pill labels and card subtitles, then lays them
 * out as a lazy list of a hero block and navigation cards. Security is reloaded on every resume,
 * and a one-minute ticker keeps the local day and minute current so slot boundaries change the
 * hero without new data. Private helpers turn the clock into a Monday-based day index, map slots
 * to preset titles and format the next slot, while ProtectionHero and ProtectionNavCard draw the
 * blocks.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.alririx.parent.R
import com.alririx.parent.shared.model.DeviceScheduleSlot
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.components.formatAlertDate
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

import kotlinx.coroutines.delay

/**
 * Child protection hub.
 *
 * Layout (top→bottom): hero status (lock state, pills) → section header with
 * the navigation cards → note.
 */
@Composable
fun ProtectionHubScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
    onOpenSchedule: () -> Unit,
    onOpenApps: () -> Unit,
    onOpenScreenTime: () -> Unit,
    onOpenBonusRestriction: () -> Unit,
    onOpenUsage: () -> Unit,
    onOpenSecurity: () -> Unit,
    onOpenFeature: (String) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val children by viewModel.children.collectAsStateWithLifecycle()
    val state by viewModel.security.collectAsStateWithLifecycle()
    // Looked up again on every recomposition; when the id is absent the screen draws a not-found
    // message further down and returns early, but the effects below are still registered first.
    val child = children.firstOrNull { it.id == childId }
    // Track the device defensively — never assume it is loaded.
    val deviceId = child?.device?.id.orEmpty()

    // Load on every resume; silent once a security state is already present.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // A blank device id skips the load, so a child without a device, or a missing child, never
        // triggers one. silent is true only when state already holds a security value, so only a
        // load with nothing to show yet is non-silent.
        if (deviceId.isNotBlank()) {
            // The state is read when the resume event fires, so a resume after data has arrived
            // reloads quietly while the current values stay on screen.
            viewModel.loadSecurity(childId = childId, deviceId = deviceId, silent = state.security != null)
        }
    }

    // "Now" drives the live active/next-slot state. Recomputed in place every
    // minute so crossing a slot boundary flips the hero text by itself.
    var now by remember { mutableStateOf(currentDayAndMinutes()) }
    // Keyed on Unit, so one loop runs for as long as this composable stays in composition and is
    // cancelled with it. Because it samples every 60 s from whenever it started, a crossed
    // boundary can show up to a minute late.
    LaunchedEffect(Unit) {
        while (true) {
            now = currentDayAndMinutes()
            delay(60_000)
        }
    }

    // Both the effects above and this branch tolerate a missing child; returning here means
    // everything below may rely on child being non-null.
    if (child == null) {
        Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
            MascotTopBar(title = stringResource(R.string.protection_title), onBack = onBack)
            // weight(1f) gives the message all the height below the top bar so it sits centred in
            // the free space.
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    stringResource(R.string.child_not_found_body),
                    modifier = Modifier.padding(24.dp),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
        return
    }

    val security = state.security
    val schedule = state.schedule

    // True only when a schedule exists and is enabled, which is what keeps the schedule!! calls
    // below from ever throwing.
    val scheduleEnabled = schedule?.enabled == true
    // Active and next slots are only looked up for an enabled schedule, so a switched-off schedule
    // never produces the scheduled-lock hero state or a next-slot line.
    val activeSlot = if (scheduleEnabled) scheduleSlotAt(schedule!!, now.first, now.second) else null
    val nextSlot = if (scheduleEnabled) nextScheduleSlot(schedule!!, now.first, now.second) else null
    // Enabled slots count even while the schedule itself is switched off.
    val enabledSlotCount = schedule?.slots?.count { it.enabled } ?: 0
    // Distinct presets among enabled slots.
    val activePresetCount = schedule?.slots?.asSequence()
        ?.filter { it.enabled && it.presetKey != null }
        ?.mapNotNull { slot ->
            schedulePresets.firstOrNull { slot.presetKey in it.windowKeys }?.id
        }
        ?.distinct()
        ?.count()
        ?: 0

    // Three labels: enabled, suspended (schedule off but still holding enabled slots) and
    // disabled; with no schedule at all the result is null and the pill is left out of the list
    // below.
    val heroSchedulePill = when {
        schedule == null -> null
        schedule.enabled -> stringResource(R.string.protection_schedule_enabled)
        enabledSlotCount > 0 -> stringResource(R.string.protection_schedule_suspended)
        else -> stringResource(R.string.protection_schedule_disabled)
    }
    // Colour follows the same order as the label: primary when enabled, warning when suspended,
    // secondary text otherwise.
    val heroSchedulePillColor = when {
        scheduleEnabled -> tokens.primary.toComposeColor()
        enabledSlotCount > 0 -> tokens.warning.toComposeColor()
        else -> tokens.textSecondary.toComposeColor()
    }
    // A missing security value counts as zero, so the "none" kiosk label shows while loading and
    // after a failed load.
    val kioskApps = security?.kioskAppCount ?: 0
    val heroKioskPill = if (kioskApps > 0) stringResource(R.string.protection_kiosk_apps, kioskApps) else stringResource(R.string.protection_kiosk_none)
    val heroKioskPillColor = if (kioskApps > 0) tokens.secondary.toComposeColor() else tokens.textSecondary.toComposeColor()

    // The kiosk pill is always first; the schedule pill follows only when a schedule exists.
    val heroPills = listOfNotNull(
        heroKioskPill to heroKioskPillColor,
        heroSchedulePill?.let { it to heroSchedulePillColor },
    )

    // Only true before any security value exists, so a reload over existing data keeps the status
    // icon instead of swapping in the spinner.
    val heroLoading = security == null && state.loading
    var heroTitle: String
    var heroSubtitle: String
    var heroIcon: ImageVector
    var heroAccent: androidx.compose.ui.graphics.Color
    // Branch order decides the state: with no security value, loading versus error comes first. A
    // temporary manual unlock wins over any lock flag. The unlocked branch needs both
    // isScreenLocked and manualLocked to be false, and any other combination ends in the locked
    // branch.
    when {
        security == null && state.loading -> {
            heroTitle = stringResource(R.string.protection_status_loading)
            heroSubtitle = stringResource(R.string.protection_status_loading_hint)
            heroIcon = Icons.Filled.Security
            heroAccent = tokens.primary.toComposeColor()
        }
        security == null -> {
            heroTitle = stringResource(R.string.protection_load_error)
            heroSubtitle = stringResource(R.string.protection_status_loading_hint)
            heroIcon = Icons.Filled.Security
            heroAccent = tokens.danger.toComposeColor()
        }
        security.manualUnlockActive -> {
            heroTitle = stringResource(R.string.security_status_temporary)
            // With an end time the subtitle reads the "until" label plus the formatted date;
            // without one it falls back to the plain unlocked text.
            heroSubtitle = security.manualUnlockUntil
                ?.let { "${stringResource(R.string.security_status_until)} ${formatAlertDate(it)}" }
                ?: stringResource(R.string.protection_status_unlocked)
            heroIcon = Icons.Filled.LockOpen
            heroAccent = tokens.primary.toComposeColor()
        }
        !security.isScreenLocked && !security.manualLocked -> when {
            // Inside an active slot the schedule locks the device right now.
            activeSlot != null -> {
                // The device reports itself unlocked, yet the current minute falls inside an
                // enabled slot, so the hero shows the schedule's lock with a warning accent.
                heroTitle = stringResource(R.string.protection_status_scheduled)
                // The preset title and end label fill the string; for a slot ending at "24:00" the
                // end shows as the midnight label instead of the raw time.
                heroSubtitle = stringResource(
                    R.string.protection_status_slot_until,
                    presetTitleForSlot(activeSlot),
                    slotEndLabel(activeSlot.end),
                )
                heroIcon = Icons.Filled.Lock
                heroAccent = tokens.warning.toComposeColor()
            }
            // Schedule on but outside every slot: the subtitle announces the next slot, or the "no
            // next slot" text when nextScheduleSlot returns null.
            scheduleEnabled -> {
                heroTitle = stringResource(R.string.protection_status_unlocked)
                heroSubtitle = nextSlot?.let { nextSlotText(it, now.first) }
                    ?: stringResource(R.string.protection_next_none)
                heroIcon = Icons.Filled.LockOpen
                heroAccent = tokens.success.toComposeColor()
            }
            else -> {
                // Unlocked with no enabled schedule, so nothing will lock the device on its own.
                heroTitle = stringResource(R.string.protection_status_off)
                heroSubtitle = stringResource(R.string.protection_status_off_hint)
                heroIcon = Icons.Filled.LockOpen
                heroAccent = tokens.textSecondary.toComposeColor()
            }
        }
        else -> {
            heroTitle = stringResource(R.string.protection_status_locked)
            // A manual lock gets its own hint; any other lock (isScreenLocked without
            // manualLocked) gets the generic locked hint.
            heroSubtitle = if (security.manualLocked) stringResource(R.string.protection_status_manual_lock) else stringResource(R.string.protection_status_locked_hint)
            heroIcon = Icons.Filled.Lock
            heroAccent = tokens.danger.toComposeColor()
        }
    }

    // When the schedule is enabled, the preset count wins over the slot count. It counts distinct
    // preset ids among enabled slots whose presetKey appears in a preset's windowKeys. Example:
    // three enabled slots, two inside one preset's windowKeys and one custom, give "enabled · 1
    // preset" and the 3 slots are not shown. Only with no matching preset does the slot count
    // appear, and with no enabled slots the no-slots text appears.
    val scheduleSubtitle = when {
        schedule == null && state.loading -> stringResource(R.string.protection_status_loading)
        schedule == null -> stringResource(R.string.protection_schedule_disabled)
        schedule.enabled -> buildString {
            append(stringResource(R.string.protection_schedule_enabled))
            append(" · ")
            when {
                activePresetCount > 0 -> append(
                    stringResource(R.string.protection_schedule_active_presets, activePresetCount),
                )
                enabledSlotCount > 0 -> append(
                    stringResource(R.string.protection_schedule_active_slots, enabledSlotCount),
                )
                else -> append(stringResource(R.string.protection_schedule_no_slots))
            }
        }
        // A schedule switched off that still has enabled slots reads as suspended with its slot
        // count, matching the hero pill.
        enabledSlotCount > 0 -> buildString {
            append(stringResource(R.string.protection_schedule_suspended))
            append(" · ")
            append(stringResource(R.string.protection_schedule_active_slots, enabledSlotCount))
        }
        else -> stringResource(R.string.protection_schedule_disabled)
    }
    // pinConfigured is only trusted when security is loaded; a missing value shows the "no PIN"
    // text.
    val securitySubtitle = buildString {
        append(stringResource(R.string.protection_security_subtitle))
        append(" · ")
        append(
            if (security?.pinConfigured == true) {
                stringResource(R.string.protection_pin_active)
            } else {
                stringResource(R.string.protection_pin_none)
            },
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor()),
    ) {
        MascotTopBar(
            title = stringResource(R.string.protection_title),
            subtitle = child.name,
            onBack = onBack,
        )
        // weight(1f) lets the list fill the height under the top bar, and navigationBarsPadding
        // keeps the last card clear of the system navigation bar.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .navigationBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each item has a fixed string key, so items keep their identity when the list is
            // recomposed.
            item(key = "hero") {
                // Passing null for both lastSync and onRefresh leaves the meta row out of
                // ProtectionHero.
                ProtectionHero(
                    title = heroTitle,
                    subtitle = heroSubtitle,
                    icon = heroIcon,
                    accent = heroAccent,
                    loading = heroLoading,
                    pills = heroPills,
                    lastSync = null,
                    onRefresh = null,
                )
            }
            // Section header for the navigation cards below.
            item(key = "sections_header") {
                Text(
                    stringResource(R.string.protection_sections_title),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = LocalMascotTokens.current.textPrimary.toComposeColor(),
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
            item(key = "planning") {
                ProtectionNavCard(
                    icon = Icons.Filled.Schedule,
                    title = stringResource(R.string.protection_section_planning),
                    subtitle = scheduleSubtitle,
                    accent = tokens.primary.toComposeColor(),
                    onClick = onOpenSchedule,
                )
            }
            item(key = "apps") {
                ProtectionNavCard(
                    icon = Icons.Filled.Apps,
                    title = stringResource(R.string.apps_censor_nav_title),
                    subtitle = stringResource(R.string.apps_censor_nav_subtitle),
                    accent = tokens.warning.toComposeColor(),
                    onClick = onOpenApps,
                )
            }
            item(key = "screen_time") {
                ProtectionNavCard(
                    icon = Icons.Filled.AccessTime,
                    title = stringResource(R.string.screen_time_title),
                    subtitle = stringResource(R.string.screen_time_nav_subtitle),
                    accent = tokens.primary.toComposeColor(),
                    onClick = onOpenScreenTime,
                )
            }
            item(key = "usage") {
                ProtectionNavCard(
                    icon = Icons.Filled.BarChart,
                    title = stringResource(R.string.protection_usage_title),
                    subtitle = stringResource(R.string.protection_usage_subtitle),
                    accent = tokens.warning.toComposeColor(),
                    onClick = onOpenUsage,
                )
            }
            item(key = "bonus_restriction") {
                ProtectionNavCard(
                    icon = Icons.Filled.Block,
                    title = stringResource(R.string.bonus_restriction_title),
                    subtitle = stringResource(R.string.bonus_restriction_subtitle),
                    accent = tokens.danger.toComposeColor(),
                    onClick = onOpenBonusRestriction,
                )
            }
            // Unlike the other cards, this one routes through the generic onOpenFeature callback
            // with the "content" feature key instead of a dedicated callback.
            item(key = "content") {
                ProtectionNavCard(
                    icon = Icons.Filled.Tune,
                    title = stringResource(R.string.protection_section_content),
                    subtitle = stringResource(R.string.protection_content_subtitle),
                    accent = tokens.success.toComposeColor(),
                    onClick = { onOpenFeature("content") },
                )
            }
            item(key = "security") {
                ProtectionNavCard(
                    icon = Icons.Filled.Security,
                    title = stringResource(R.string.protection_section_security),
                    subtitle = securitySubtitle,
                    accent = tokens.secondary.toComposeColor(),
                    onClick = onOpenSecurity,
                )
            }
            // The help note is filled with the child's name through the string's format argument.
            item(key = "note") {
                MascotCard {
                    Row(verticalAlignment = Alignment.Top) {
                        Icon(Icons.AutoMirrored.Filled.HelpOutline, null, Modifier.size(18.dp), tokens.textSecondary.toComposeColor())
                        Spacer(Modifier.width(10.dp))
                        Text(
                            stringResource(R.string.protection_note_body, child.name),
                            style = MaterialTheme.typography.bodySmall,
                            color = tokens.textSecondary.toComposeColor(),
                        )
                    }
                }
            }
        }
    }
}

/** Local (dayOfWeek [Mon=0..Sun=6], minuteOfDay) from the device clock. */
private fun currentDayAndMinutes(): Pair<Int, Int> {
    // java.util.Calendar.getInstance reads the default time zone and locale, so the result is
    // device-local time. Day example: Sunday is 1, and (1 + 5) % 7 = 6; Monday is 2, giving 0;
    // Saturday is 7, and 12 % 7 = 5.
    val calendar = java.util.Calendar.getInstance()
    // Calendar: SUNDAY=1 … SATURDAY=7 → Mon=0 … Sun=6.
    val day = (calendar.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7
    // HOUR_OF_DAY is 0–23, so minutes run from 0 to 1439; for 14:35 this gives 14 * 60 + 35 = 875.
    val minutes = calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60 +
        calendar.get(java.util.Calendar.MINUTE)
    return day to minutes
}

@Composable
private fun presetTitleForSlot(slot: DeviceScheduleSlot): String {
    // Takes the first preset whose windowKeys contain the slot's presetKey; a slot matching no
    // preset gets the generic custom-slot title.
    val preset = schedulePresets.firstOrNull { slot.presetKey in it.windowKeys }
    return preset?.let { stringResource(it.titleRes) }
        ?: stringResource(R.string.protection_custom_slot)
}

/**
 * Only the exact string "24:00" is replaced; every other end time is shown as stored.
 */
@Composable
private fun slotEndLabel(end: String): String =
    if (end == "24:00") stringResource(R.string.protection_midnight) else end

/** Human line for the next upcoming schedule slot (hero subtitle). */
@Composable
private fun nextSlotText(next: NextScheduleSlot, dayOfWeek: Int): String {
    // The slot start is shown as stored, with no reformatting.
    val time = next.slot.start
    val title = presetTitleForSlot(next.slot)
    // daysAhead 0 and 1 get today and tomorrow wording; larger values name the weekday. Example:
    // on Friday (4) with daysAhead 3, (3 + 4) % 7 = 0 gives Monday's label; on Saturday (5) with
    // daysAhead 2 the index is also 0.
    return when (next.daysAhead) {
        0 -> stringResource(R.string.protection_next_today, time, title)
        1 -> stringResource(R.string.protection_next_tomorrow, time, title)
        else -> stringResource(
            R.string.protection_next_day,
            dayLongLabel((next.daysAhead + dayOfWeek) % 7),
            time,
            title,
        )
    }
}

/**
 * Hero/status block: icon (or progress while loading), title, subtitle,
 * optional pills and an optional meta row with last sync and refresh.
 *
 * @param title live state text.
 * @param pills label/color chips shown below the title.
 * @param lastSync optional last-sync text.
 * @param onRefresh optional manual refresh action.
 */
@Composable
private fun ProtectionHero(
    title: String,
    subtitle: String,
    icon: ImageVector,
    accent: Color,
    loading: Boolean,
    pills: List<Pair<String, Color>>,
    lastSync: String?,
    onRefresh: (() -> Unit)?,
) {
    val tokens = LocalMascotTokens.current
    // The fill is the accent softened at 0.1 and laid over the screen background colour, and the
    // border uses a stronger 0.24 softening of the same accent, so the whole card follows the hero
    // state colour.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = accent.soft(0.1f).compositeOver(tokens.background.toComposeColor()),
        border = BorderStroke(1.dp, accent.soft(0.24f)),
        shadowElevation = 2.dp,
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(58.dp)
                        .background(accent.soft(0.16f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The spinner replaces the icon inside the same 58 dp circle, so switching
                    // between loading and loaded does not move the text.
                    if (loading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = accent,
                            strokeWidth = 2.5.dp,
                        )
                    } else {
                        Icon(icon, null, modifier = Modifier.size(28.dp), tint = accent)
                    }
                }
                Spacer(Modifier.width(14.dp))
                // weight(1f) gives the texts the width left after the icon circle; the title is
                // cut at two lines and the subtitle at three, both with an ellipsis.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        title,
                        style = MaterialTheme.typography.titleLarge,
                        color = tokens.textPrimary.toComposeColor(),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = tokens.textSecondary.toComposeColor(),
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Nothing, not even the spacer, is drawn for an empty pill list; FlowRow wraps pills
            // onto new lines when they don't fit.
            if (pills.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Each pill gets a 0.14 softened background of its own colour, with the full
                    // colour passed as the second value.
                    pills.forEach { (label, color) ->
                            TonePill(label, color.soft(0.14f), color)
                        }
                }
            }
            // Meta row: last sync cue (left) + explicit refresh (right). Optional each.
            if (lastSync != null || onRefresh != null) {
                // This spacer and the row exist only when at least one of lastSync or onRefresh is
                // given.
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (lastSync != null) {
                        Icon(Icons.Filled.Schedule, null, modifier = Modifier.size(14.dp), tint = tokens.textSecondary.toComposeColor())
                        Spacer(Modifier.width(5.dp))
                        Text(
                            lastSync,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.labelSmall,
                            color = tokens.textSecondary.toComposeColor(),
                        )
                    } else {
                        // Without sync text this weighted spacer still pushes the refresh button
                        // to the right edge.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                    if (onRefresh != null) {
                        TextButton(onClick = onRefresh) {
                            RefreshButtonLabel(accent)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Navigation card to a protection sub-screen: icon, title, subtitle, an
 * optional badge and a chevron when clickable.
 */
@Composable
private fun ProtectionNavCard(icon: ImageVector, title: String, subtitle: String, accent: Color, onClick: (() -> Unit)?, badge: String? = null) {
    val tokens = LocalMascotTokens.current
    // The card is clickable only when onClick is non-null; a null handler gives a static card and
    // also drops the chevron below.
    MascotCard(modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(46.dp).background(accent.soft(0.14f), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, modifier = Modifier.size(23.dp), tint = accent) }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f, fill = false) lets a long title shrink and ellipsize so the badge
                    // stays visible, without stretching a short title and pushing the badge to the
                    // far edge.
                    Text(
                        title,
                        style = MaterialTheme.typography.titleMedium,
                        color = tokens.textPrimary.toComposeColor(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier.weight(1f, fill = false),
                    )
                    // The badge pill always uses the secondary text colour, whatever the card
                    // accent.
                    if (badge != null) {
                        Spacer(Modifier.width(8.dp))
                        TonePill(badge, tokens.textSecondary.toComposeColor().soft(0.14f), tokens.textSecondary.toComposeColor())
                    }
                }
                Spacer(Modifier.height(2.dp))
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = tokens.textSecondary.toComposeColor(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
            // The chevron appears only on cards that have a click handler, so it matches the
            // clickable modifier above.
            if (onClick != null) {
                Spacer(Modifier.width(8.dp))
                Icon(Icons.Filled.ChevronRight, null, modifier = Modifier.size(20.dp), tint = tokens.textSecondary.toComposeColor())
            }
        }
    }
}

/** Refresh icon and label of the hero's meta row, in the hero's accent. */
@Composable
private fun RefreshButtonLabel(accent: Color) {
    Icon(Icons.Filled.Refresh, null, modifier = Modifier.size(16.dp), tint = accent)
    Spacer(Modifier.width(4.dp))
    Text(stringResource(R.string.protection_refresh), style = MaterialTheme.typography.labelMedium, color = accent)
}
