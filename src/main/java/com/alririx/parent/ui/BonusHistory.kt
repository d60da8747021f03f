package com.alririx.parent.ui

import com.alririx.parent.shared.model.DeviceCommandSummary
import com.alririx.parent.shared.model.isTimeAdjustmentCommand
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Server timestamps are read as UTC; only the first 19 characters are parsed. */
private const val SERVER_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"

fun parseServerDate(value: String?): Date? {
    val stamp = value?.trim().orEmpty()
    // Fewer than 19 characters cannot hold the full pattern; anything past the 19th, such as
    // fractional seconds or a zone suffix, is cut off and the rest read as UTC.
    if (stamp.length < 19) return null
    return runCatching {
        // A new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared.
        val parser = SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US)
        parser.timeZone = TimeZone.getTimeZone("UTC")
        // Out-of-range fields such as month 13 throw, becoming null, instead of rolling over.
        parser.isLenient = false
        parser.parse(stamp.substring(0, 19))
    }.getOrNull()
}

/** Local calendar-day bucket ("yyyy-MM-dd") for a server instant. */
fun localDayKey(date: Date?, timeZone: TimeZone = TimeZone.getDefault()): String? {
    date ?: return null
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    format.timeZone = timeZone
    return format.format(date)
}

/** Local calendar-day bucket for "now". */
fun todayLocalDayKey(timeZone: TimeZone = TimeZone.getDefault(), now: Date = Date()): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).also { it.timeZone = timeZone }.format(now)

/** Local "HH:mm" for a server instant; null when it cannot be read (never a crash). */
fun localTimeLabel(value: String?, timeZone: TimeZone = TimeZone.getDefault()): String? {
    val date = parseServerDate(value) ?: return null
    val format = SimpleDateFormat("HH:mm", Locale.US)
    format.timeZone = timeZone
    return format.format(date)
}

fun minutesSince(value: String?, now: Date = Date()): Long? {
    val date = parseServerDate(value) ?: return null
    // Future stamps clamp to 0; division floors, so 119 seconds gives 1.
    return ((now.time - date.time) / 60000L).coerceAtLeast(0)
}

/** Time-adjustment commands created on [dayKey] (local day), newest first. */
fun timeCommandsForLocalDay(
    commands: List<DeviceCommandSummary>,
    dayKey: String,
    timeZone: TimeZone = TimeZone.getDefault(),
): List<DeviceCommandSummary> =
    commands.filter(::isTimeAdjustmentCommand)
        .filter { localDayKey(parseServerDate(it.createdAt), timeZone) == dayKey }
        .sortedByDescending { parseServerDate(it.createdAt)?.time ?: 0L }
