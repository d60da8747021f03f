/*
 * Defines the built-in schedule presets and converts between their per-day time ranges and the
 * flat list of DeviceScheduleSlot entries kept in a DeviceSchedule. Times are "HH:MM" strings that
 * parseTimeMinutes turns into minutes, with "24:00" allowed as the end of a day. expandPresetDays
 * splits ranges that cross midnight into two slots, and presetDayRanges joins such pairs back
 * together, so a preset can be read, edited and written again. applyPreset and togglePreset
 * replace all of a preset's slots and leave the other slots alone. The remaining functions answer
 * questions about the schedule (overlaps, the slot active now, the next slot) or group days for
 * display.
 */
package com.alririx.parent.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Warning

import com.alririx.parent.R
import com.alririx.parent.shared.model.DeviceSchedule
import com.alririx.parent.shared.model.DeviceScheduleSlot

/**
 * Every day except day 5 gets 21:30–07:30, and day 5 gets 22:30–08:30. All of these cross
 * midnight, so each one becomes two slots when expanded.
 */
private val sleepDefaultDays = buildMap {
    (0..6).filter { it != 5 }.forEach { day -> put(day, listOf(PresetRange("21:30", "07:30"))) }
    put(5, listOf(PresetRange("22:30", "08:30")))
}

/**
 * Days 0–4 get a morning range and an afternoon range, day 5 gets only the morning, and day 6 has
 * no entry, so it has no slots.
 */
private val schoolDefaultDays = buildMap {
    (0..4).forEach { day -> put(day, listOf(PresetRange("08:00", "12:00"), PresetRange("14:00", "18:00"))) }
    put(5, listOf(PresetRange("08:00", "12:00")))
}

/**
 * The first three presets are ROUTINE and the last three are BEHAVIOR. Only sleep and school list
 * legacyWindowKeys.
 */
val schedulePresets: List<SchedulePreset> = listOf(
    SchedulePreset(
        id = "sleep",
        category = SchedulePresetCategory.ROUTINE,
        titleRes = R.string.security_schedule_preset_sleep_title,
        descriptionRes = R.string.security_schedule_preset_sleep_desc,
        messageRes = R.string.security_schedule_preset_sleep_message,
        icon = Icons.Filled.Bedtime,
        defaultDays = sleepDefaultDays,
        legacyWindowKeys = setOf("sleep_week", "sleep_weekend"),
    ),
    SchedulePreset(
        id = "school",
        category = SchedulePresetCategory.ROUTINE,
        titleRes = R.string.security_schedule_preset_school_title,
        descriptionRes = R.string.security_schedule_preset_school_desc,
        messageRes = R.string.security_schedule_preset_school_message,
        icon = Icons.Filled.School,
        defaultDays = schoolDefaultDays,
        legacyWindowKeys = setOf("school_morning", "school_afternoon"),
    ),
    SchedulePreset(
        id = "homework",
        category = SchedulePresetCategory.ROUTINE,
        titleRes = R.string.security_schedule_preset_homework_title,
        descriptionRes = R.string.security_schedule_preset_homework_desc,
        messageRes = R.string.security_schedule_preset_homework_message,
        icon = Icons.AutoMirrored.Filled.MenuBook,
        defaultDays = weekdayEvening("18:00", "19:00"),
    ),
    SchedulePreset(
        id = "punishment",
        category = SchedulePresetCategory.BEHAVIOR,
        titleRes = R.string.security_schedule_preset_punishment_title,
        descriptionRes = R.string.security_schedule_preset_punishment_desc,
        messageRes = R.string.security_schedule_preset_punishment_message,
        icon = Icons.Filled.Gavel,
        defaultDays = weekdayEvening("19:00", "20:00"),
    ),
    SchedulePreset(
        id = "bad_behavior",
        category = SchedulePresetCategory.BEHAVIOR,
        titleRes = R.string.security_schedule_preset_bad_behavior_title,
        descriptionRes = R.string.security_schedule_preset_bad_behavior_desc,
        messageRes = R.string.security_schedule_preset_bad_behavior_message,
        icon = Icons.Filled.Warning,
        defaultDays = weekdayEvening("20:00", "21:00"),
    ),
    SchedulePreset(
        id = "disrespect",
        category = SchedulePresetCategory.BEHAVIOR,
        titleRes = R.string.security_schedule_preset_disrespect_title,
        descriptionRes = R.string.security_schedule_preset_disrespect_desc,
        messageRes = R.string.security_schedule_preset_disrespect_message,
        icon = Icons.Filled.Report,
        defaultDays = weekdayEvening("21:00", "21:30"),
    ),
)

/**
 * Gives days 0–4 one range each, and days 5 and 6 no entry. The lambda runs once per key, so each
 * day gets its own list.
 */
private fun weekdayEvening(start: String, end: String) =
    (0..4).associateWith { listOf(PresetRange(start, end)) }

/**
 * Picks the slots whose presetKey is one of the preset's window keys, so slots saved under any of
 * those keys count as belonging to the preset.
 */
fun DeviceSchedule.slotsForPreset(preset: SchedulePreset): List<DeviceScheduleSlot> =
    slots.filter { it.presetKey in preset.windowKeys }

/**
 * Slots with no presetKey are the ones not owned by any preset.
 */
fun DeviceSchedule.customSlots(): List<DeviceScheduleSlot> =
    slots.filter { it.presetKey == null }

/**
 * A preset with no slots counts as disabled, because any() is false on an empty list.
 */
fun presetIsEnabled(schedule: DeviceSchedule, preset: SchedulePreset): Boolean =
    schedule.slotsForPreset(preset).any { it.enabled }

// Overnight ranges are stored as an evening slot ending at 24:00 plus a morning slot
// starting at 00:00 on the following day; they are paired back into single ranges here.
fun presetDayRanges(preset: SchedulePreset, presetSlots: List<DeviceScheduleSlot>): Map<Int, List<PresetRange>> {
    // Filters again so that a caller can pass the schedule's whole slot list.
    val relevant = presetSlots.filter { it.presetKey in preset.windowKeys }
    // A preset with nothing stored shows its built-in defaults.
    if (relevant.isEmpty()) return preset.defaultDays
    val evenings = mutableMapOf<Int, MutableList<DeviceScheduleSlot>>()
    val mornings = mutableMapOf<Int, MutableList<DeviceScheduleSlot>>()
    val others = mutableMapOf<Int, MutableList<DeviceScheduleSlot>>()
    for (slot in relevant) {
        when {
            // A slot from 00:00 to 24:00 is neither an evening nor a morning, so it falls through
            // to others.
            slot.end == "24:00" && slot.start != "00:00" -> evenings.getOrPut(slot.dayOfWeek) { mutableListOf() }.add(slot)
            slot.start == "00:00" && slot.end != "24:00" -> mornings.getOrPut(slot.dayOfWeek) { mutableListOf() }.add(slot)
            else -> others.getOrPut(slot.dayOfWeek) { mutableListOf() }.add(slot)
        }
    }
    // Evenings are sorted by start and mornings by end, so the loop below can pair the k-th
    // evening of a day with the k-th morning of the next day.
    evenings.values.forEach { list -> list.sortBy { parseTimeMinutes(it.start) ?: 0 } }
    mornings.values.forEach { list -> list.sortBy { parseTimeMinutes(it.end) ?: 0 } }
    val pairedMornings = mutableSetOf<DeviceScheduleSlot>()
    val byDay = mutableMapOf<Int, MutableList<PresetRange>>()
    for (day in 0..6) {
        val evening = evenings[day].orEmpty()
        if (evening.isEmpty()) continue
        // Day 6 looks at day 0's mornings, so a range from day 6 into day 0 also joins back
        // together.
        val nextMornings = mornings[(day + 1) % 7].orEmpty().filter { it !in pairedMornings }
        evening.forEachIndexed { index, slot ->
            val next = nextMornings.getOrNull(index)
            if (next != null) pairedMornings.add(next)
            // For example, day 0 21:30–24:00 plus day 1 00:00–07:30 becomes 21:30–07:30 on day 0.
            // An evening with no matching morning keeps its 24:00 end.
            byDay.getOrPut(day) { mutableListOf() }.add(PresetRange(slot.start, next?.end ?: "24:00"))
        }
    }
    // Other ranges and any mornings that were not paired stay on their own day as ordinary ranges.
    for (day in 0..6) {
        others[day].orEmpty().forEach { slot ->
            byDay.getOrPut(day) { mutableListOf() }.add(PresetRange(slot.start, slot.end))
        }
        mornings[day].orEmpty().filter { it !in pairedMornings }.forEach { slot ->
            byDay.getOrPut(day) { mutableListOf() }.add(PresetRange(slot.start, slot.end))
        }
    }
    // Days left with no ranges are dropped. Each day's ranges are sorted by start, and the sorted
    // map returns the days in order.
    return byDay.filterValues { it.isNotEmpty() }
        .mapValues { (_, ranges) -> ranges.sortedBy { parseTimeMinutes(it.start) ?: 0 } }
        .toSortedMap()
}

fun expandPresetDays(
    days: Map<Int, List<PresetRange>>,
    presetKey: String,
    message: String,
    enabled: Boolean,
): List<DeviceScheduleSlot> {
    val out = mutableListOf<DeviceScheduleSlot>()
    // Days are visited in ascending order, so the output order does not depend on the order of the
    // input map.
    for ((day, ranges) in days.toSortedMap()) {
        for (range in ranges) {
            // A range whose start or end cannot be parsed produces no slot.
            val start = parseTimeMinutes(range.start) ?: continue
            val end = parseTimeMinutes(range.end) ?: continue
            // A zero-length range is dropped.
            if (start == end) continue
            // "24:00" parses to 1440, so 21:30–24:00 stays a single slot. Only an end earlier than
            // the start splits. For example, 21:30–07:30 on day 6 becomes day 6 21:30–24:00 plus
            // day 0 00:00–07:30.
            if (start > end) {
                // Range crosses midnight: split into an evening part and a next-day morning part.
                out += DeviceScheduleSlot(
                    dayOfWeek = day,
                    start = range.start,
                    end = "24:00",
                    message = message,
                    enabled = enabled,
                    presetKey = presetKey,
                )
                out += DeviceScheduleSlot(
                    dayOfWeek = (day + 1) % 7,
                    start = "00:00",
                    end = range.end,
                    message = message,
                    enabled = enabled,
                    presetKey = presetKey,
                )
            } else {
                out += DeviceScheduleSlot(
                    dayOfWeek = day,
                    start = range.start,
                    end = range.end,
                    message = message,
                    enabled = enabled,
                    presetKey = presetKey,
                )
            }
        }
    }
    return out
}

fun applyPreset(
    schedule: DeviceSchedule,
    preset: SchedulePreset,
    days: Map<Int, List<PresetRange>>,
    message: String,
    enabled: Boolean,
): DeviceSchedule {
    // Every slot under any of the preset's window keys is removed. The new slots are all keyed by
    // preset.id.
    val rest = schedule.slots.filterNot { it.presetKey in preset.windowKeys }
    val expanded = expandPresetDays(days, preset.id, message, enabled)
    // Sorting compares start as a string. This matches time order for zero-padded "HH:MM" values.
    return schedule.copy(slots = (rest + expanded).sortedWith(compareBy({ it.dayOfWeek }, { it.start })))
}

fun togglePreset(schedule: DeviceSchedule, preset: SchedulePreset, enabled: Boolean, defaultMessage: String): DeviceSchedule {
    val existing = schedule.slotsForPreset(preset)
    // When the preset has no slots, turning it off changes nothing, and turning it on writes the
    // defaults, enabled, with defaultMessage.
    if (existing.isEmpty()) {
        if (!enabled) return schedule
        return applyPreset(schedule, preset, preset.defaultDays, defaultMessage, true)
    }
    // Keeps the first non-blank message already stored, so toggling does not replace a message the
    // user set.
    val message = existing.firstOrNull { it.message.isNotBlank() }?.message ?: defaultMessage
    // Rebuilds the current ranges, so toggling only flips enabled and keeps the edited times.
    val days = presetDayRanges(preset, existing)
    return applyPreset(schedule, preset, days, message, enabled)
}

fun hasActiveScheduleOverlap(slots: List<DeviceScheduleSlot>): Boolean {
    // Only enabled slots count, and only slots on the same day are compared.
    val byDay = slots.filter { it.enabled }.groupBy { it.dayOfWeek }
    return byDay.values.any { daySlots ->
        val ranges = daySlots.mapNotNull { slot ->
            val start = parseTimeMinutes(slot.start)
            val end = parseTimeMinutes(slot.end)
            // Slots whose times cannot be parsed, or whose start is not before their end, are left
            // out of the check.
            if (start != null && end != null && start < end) start to end else null
        }.sortedBy { it.first }
        // After sorting by start, any overlap also shows up between two neighbouring ranges, so
        // checking adjacent pairs is enough. Ranges that only touch, such as 08:00–12:00 and
        // 12:00–14:00, do not count.
        ranges.zipWithNext().any { (first, second) -> second.first < first.second }
    }
}

/**
 * Uses a half-open interval, start included and end excluded. For example, minute 1439 falls
 * inside 21:30–24:00 (1290 ≤ 1439 < 1440). When several slots match, the first one in list order
 * wins.
 */
fun scheduleSlotAt(schedule: DeviceSchedule, dayOfWeek: Int, minutes: Int): DeviceScheduleSlot? =
    schedule.slots.firstOrNull { slot ->
        slot.enabled &&
            slot.dayOfWeek == dayOfWeek &&
            (parseTimeMinutes(slot.start)?.let { start ->
                parseTimeMinutes(slot.end)?.let { end -> start <= minutes && minutes < end }
            } == true)
    }

fun nextScheduleSlot(schedule: DeviceSchedule, dayOfWeek: Int, minutes: Int): NextScheduleSlot? {
    // Eight passes, from 0 to 7 days ahead. The last pass revisits today a week later, so a slot
    // that started earlier today is still found.
    for (daysAhead in 0..7) {
        val day = (dayOfWeek + daysAhead) % 7
        val slot = schedule.slots
            .filter { it.enabled && it.dayOfWeek == day }
            .mapNotNull { slot ->
                val start = parseTimeMinutes(slot.start) ?: return@mapNotNull null
                // On the current day only starts strictly after minutes count, so a slot that is
                // already running is not returned. Slots with an unparseable start are skipped.
                if (daysAhead == 0 && start <= minutes) null else start to slot
            }
            .minByOrNull { it.first }
            ?.second
        // The first day that has a candidate wins, and within that day the earliest start wins.
        if (slot != null) return NextScheduleSlot(daysAhead, slot)
    }
    return null
}

fun groupPresetDays(days: Map<Int, List<PresetRange>>): List<PresetDayGroup> {
    val groups = mutableListOf<PresetDayGroup>()
    var currentDays = mutableListOf<Int>()
    var currentRanges: List<PresetRange> = emptyList()
    // Saves the run being built, if there is one, and clears it.
    fun flush() {
        if (currentDays.isNotEmpty()) {
            groups += PresetDayGroup(currentDays.toList(), currentRanges)
            currentDays = mutableListOf()
            currentRanges = emptyList()
        }
    }
    for (day in 0..6) {
        val ranges = days[day].orEmpty().sortedBy { parseTimeMinutes(it.start) ?: 0 }
        if (ranges.isEmpty()) {
            // A day with no ranges ends the current run, so days on either side of it never merge.
            flush()
            continue
        }
        // A day joins the run only if it directly follows the run's last day and its sorted ranges
        // are equal. Day 6 never wraps around to day 0.
        if (currentDays.isNotEmpty() && currentDays.last() == day - 1 && ranges == currentRanges) {
            currentDays.add(day)
        } else {
            flush()
            // Starts a new run. For example, if days 0–4 are equal and day 5 differs, this gives
            // the groups [0–4] and [5].
            currentDays = mutableListOf(day)
            currentRanges = ranges
        }
    }
    flush()
    return groups
}

fun parseTimeMinutes(value: String): Int? {
    // The limit of 2 makes "1:2:3" split into "1" and "2:3", which then fails to parse.
    val parts = value.split(":", limit = 2)
    if (parts.size != 2) return null
    val hours = parts[0].toIntOrNull() ?: return null
    val minutes = parts[1].toIntOrNull() ?: return null
    if (minutes !in 0..59) return null
    // "24:00" is the only accepted value with hour 24 and gives 1440. Values like "24:30" return
    // null.
    if (hours == 24 && minutes == 0) return 24 * 60
    if (hours !in 0..23) return null
    // For example, "07:30" gives 7*60+30 = 450.
    return hours * 60 + minutes
}

/**
 * Turns minutes back into two-digit text. For example, 450 becomes "07:30" and 1440 becomes
 * "24:00".
 */
fun formatTimeMinutes(value: Int): String = "%02d:%02d".format(value / 60, value % 60)
