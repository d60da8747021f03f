/*
 * Turns server alerts into display text for a parent-facing UI: kind labels, titles, full
 * sentences, icons, severity labels, durations and local times. Payload fields are read through
 * the `text` and `int` extensions, which treat blank or non-numeric values as missing, so every
 * message has a fallback wording. Server times arrive as ISO strings that are read as UTC by
 * `parseServerDate` and shown in the device's time zone. `alertStartAt` and `alertEndAt` choose
 * which payload keys bound a span for each kind, `alertDurationMinutes` turns that span into
 * minutes, and the message builders format the result. The `@Composable` functions resolve string
 * resources, so they can only be called during composition.
 */
package com.alririx.parent.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Sos
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import com.alririx.parent.R
import com.alririx.parent.shared.model.Alert
import com.alririx.parent.shared.model.AlertKind
import com.alririx.parent.shared.model.AlertSeverity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Applies only to patterns without an offset; the patterns ending in XXX use the offset written in
 * the string.
 */
private val SERVER_TIME_ZONE: TimeZone = TimeZone.getTimeZone("UTC")

/**
 * Tried in order. SimpleDateFormat.parse accepts a matching prefix and ignores any trailing text,
 * so each pattern with an offset must come before its bare form, or an offset such as +02:00 would
 * be dropped and the time read as UTC.
 */
private val ISO_PATTERNS = listOf(
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    "yyyy-MM-dd'T'HH:mm:ss.SSS",
    "yyyy-MM-dd'T'HH:mm:ssXXX",
    "yyyy-MM-dd'T'HH:mm:ss",
)

// Cuts fractions of more than 3 digits to 3 for the ".SSS" pattern.
// A raw string, to avoid any escaping trouble.
internal val LONG_FRACTION = Regex("""(\.\d{3})\d+""")

/** Short label of the alert kind. */
@Composable
fun alertKindLabel(kind: AlertKind): String = stringResource(
    when (kind) {
        // The when has no else, so a new AlertKind value will not compile until it is given a
        // label here, in alertIcon and in alertMessage.
        AlertKind.GEOFENCE_ENTERED -> R.string.alert_kind_geofence_entered
        AlertKind.GEOFENCE_EXITED -> R.string.alert_kind_geofence_exited
        AlertKind.LATE_ARRIVAL -> R.string.alert_kind_late_arrival
        AlertKind.NO_NEWS -> R.string.alert_kind_no_news
        AlertKind.LOW_BATTERY -> R.string.alert_kind_low_battery
        AlertKind.ROUTE_DEVIATION -> R.string.alert_kind_route_deviation
        AlertKind.SOS -> R.string.alert_kind_sos
        AlertKind.DEVICE_POWER -> R.string.alert_kind_device_power
        AlertKind.APP_INSTALLED -> R.string.alert_kind_app_installed
        AlertKind.APP_UNINSTALLED -> R.string.alert_kind_app_uninstalled
        AlertKind.UNKNOWN -> R.string.alert_kind_unknown
    },
)

/**
 * A clearer title than the bare kind: for a GPS doubt it tells
 * whether the phone still answers.
 */
@Composable
fun alertTitle(alert: Alert): String = when (alert.kind) {
    // The title depends on noNewsCase, so it matches the wording that noNewsMessage picks for the
    // same alert.
    AlertKind.NO_NEWS -> stringResource(
        when (noNewsCase(alert)) {
            NoNewsCase.REACHABLE -> R.string.alert_kind_no_news_position_stopped
            NoNewsCase.UNREACHABLE -> R.string.alert_kind_no_news_unreachable
            NoNewsCase.UNKNOWN -> R.string.alert_kind_no_news
        },
    )
    AlertKind.DEVICE_POWER -> stringResource(
        when {
            // State "off" wins. Any other state, including a missing one, counts as powered on,
            // and the title then depends on whether off_at is present and not blank.
            alert.text("state") == "off" -> R.string.alert_kind_device_power_off
            alert.text("off_at") == null -> R.string.alert_kind_device_power_on_without_off
            else -> R.string.alert_kind_device_power_on
        },
    )
    else -> alertKindLabel(alert.kind)
}

/**
 * Plain sentence built from the fields of the alert's payload.
 */
@Composable
fun alertMessage(alert: Alert, childName: String): String {
    // Read through text, so a blank name counts as absent and the "no_place" wordings are used for
    // entry and exit.
    val geofenceName = alert.text("geofence_name")
    val unknownPlace = stringResource(R.string.alerts_unknown_place)
    return when (alert.kind) {
        AlertKind.GEOFENCE_ENTERED -> if (geofenceName != null) {
            stringResource(R.string.alert_body_geofence_entered, childName, geofenceName)
        } else {
            stringResource(R.string.alert_body_geofence_entered_no_place, childName)
        }
        AlertKind.GEOFENCE_EXITED -> if (geofenceName != null) {
            stringResource(R.string.alert_body_geofence_exited, childName, geofenceName)
        } else {
            stringResource(R.string.alert_body_geofence_exited_no_place, childName)
        }
        // Missing or non-integer late_minutes shows as 0 instead of failing.
        AlertKind.LATE_ARRIVAL ->
            stringResource(
                R.string.alert_body_late_arrival,
                childName,
                geofenceName ?: unknownPlace,
                alert.int("late_minutes") ?: 0,
            )
        // The NO_NEWS and DEVICE_POWER sentences get the last GPS fix appended when
        // last_position_at is present.
        AlertKind.NO_NEWS ->
            withLastPosition(noNewsMessage(alert, childName), alert)
        AlertKind.LOW_BATTERY ->
            stringResource(R.string.alert_body_low_battery, childName, alert.int("battery_pct") ?: 0)
        AlertKind.ROUTE_DEVIATION ->
            stringResource(
                R.string.alert_body_route_deviation,
                childName,
                alert.text("route_name") ?: stringResource(R.string.alerts_unknown_route),
                alert.int("distance_m") ?: 0,
            )
        AlertKind.SOS -> stringResource(R.string.alert_body_sos, childName)
        AlertKind.DEVICE_POWER ->
            withLastPosition(devicePowerMessage(alert, childName), alert)
        AlertKind.APP_INSTALLED ->
            stringResource(R.string.alert_body_app_installed, childName, alertAppLabel(alert))
        AlertKind.APP_UNINSTALLED ->
            stringResource(R.string.alert_body_app_uninstalled, childName, alertAppLabel(alert))
        AlertKind.UNKNOWN -> stringResource(R.string.alert_body_unknown, childName)
    }
}

/**
 * no_news message: the silent span (start, end if any, duration) and
 * wording by whether the phone still answers or not.
 */
@Composable
private fun noNewsMessage(alert: Alert, childName: String): String {
    // Uses the same key order as alertStartAt, so the shown start matches the start used for the
    // duration.
    val startedAt = alert.text("last_contact_at") ?: alert.text("last_position_at")
    val resolvedAt = alertResolvedAt(alert)
    val start = formatAlertClockTime(startedAt)
    val end = formatAlertClockTime(resolvedAt)
    // An absent or unparseable start drops both the span and the duration.
    if (start == null) return stringResource(R.string.alert_body_no_news_without_date, childName)
    // Computed span first, then the payload's silent_minutes, then 0. For example, a start at
    // 08:00 UTC and a resolution at 09:30 UTC give 90, shown by the compact label as 1 h 30.
    val minutes = alertDurationMinutes(alert) ?: alert.int("silent_minutes") ?: 0
    val span = if (end != null) {
        stringResource(R.string.alert_span_between, start, end, alertDurationCompactLabel(minutes))
    } else {
        stringResource(R.string.alert_span_since, start, alertDurationCompactLabel(minutes))
    }
    // Branch order matters: a reachable phone is handled before resolution is checked, and UNKNOWN
    // gets one wording whether or not the alert is resolved.
    return when {
        noNewsCase(alert) == NoNewsCase.REACHABLE && resolvedAt != null ->
            stringResource(R.string.alert_body_no_news_reachable_resolved, childName, span)
        noNewsCase(alert) == NoNewsCase.REACHABLE ->
            stringResource(R.string.alert_body_no_news_reachable, childName, span)
        // No known sign of life: cause undetermined.
        noNewsCase(alert) == NoNewsCase.UNKNOWN ->
            stringResource(R.string.alert_body_no_news_unknown, childName, span)
        // No known resolution → silence ongoing, however old it is.
        resolvedAt == null ->
            stringResource(R.string.alert_body_no_news_unreachable, childName, span)
        else ->
            stringResource(R.string.alert_body_no_news_unreachable_resolved, childName, span)
    }
}

/**
 * GPS doubt: `phone_reachable` tells "position stopped but the phone
 * still answers" from a real cut (unreachable).
 */
enum class NoNewsCase { REACHABLE, UNREACHABLE, UNKNOWN }

/**
 * An explicit phone_reachable of true wins. A false or missing flag falls through, and the result
 * is UNREACHABLE only if some heartbeat field is present.
 */
fun noNewsCase(alert: Alert): NoNewsCase {
    // booleanOrNull yields null for content that is not a boolean, so that case is handled like a
    // missing flag.
    val reachable = alert.payload["phone_reachable"]?.jsonPrimitive?.booleanOrNull
    val hasHeartbeat = alert.text("last_seen_at") != null ||
        alert.int("heartbeat_age_minutes") != null
    return when {
        reachable == true -> NoNewsCase.REACHABLE
        hasHeartbeat -> NoNewsCase.UNREACHABLE
        else -> NoNewsCase.UNKNOWN
    }
}

/**
 * Prefers the app label, then the package name, then a generic "unknown app" string.
 */
@Composable
private fun alertAppLabel(alert: Alert): String =
    alert.text("app_label") ?: alert.text("package_name") ?: stringResource(R.string.alerts_unknown_app)

@Composable
private fun devicePowerMessage(alert: Alert, childName: String): String {
    val state = alert.text("state")
    if (state == "off") {
        // For "off", the start comes from off_at, shutdown_at or unreachable_since.
        // alertDurationMinutes measures to the resolution time if there is one, and otherwise to
        // now.
        val start = formatAlertClockTime(alertStartAt(alert))
        val duration = if (start != null) {
            stringResource(R.string.alert_span_since, start, alertDurationCompactLabel(alertDurationMinutes(alert) ?: 0))
        } else {
            null
        }
        return if (duration != null) {
            stringResource(R.string.alert_body_device_power_off, childName, duration)
        } else {
            stringResource(R.string.alert_body_device_power_off_unknown_time, childName)
        }
    }
    val offRaw = alert.text("off_at")
    // Without on_at, the alert's own occurrence time stands in as the power-on moment.
    val onRaw = alert.text("on_at") ?: alert.occurredAt
    val onAt = formatAlertClockTime(onRaw)
    // An open span runs to the power-on time shown, not to now.
    val gap = alertDurationMinutes(alert, parseServerDate(onRaw)?.time ?: System.currentTimeMillis())
    val off = formatAlertClockTime(offRaw)
    return when {
        // Full off-to-on sentence. If no gap can be computed, it shows 0 instead of switching
        // wording.
        offRaw != null && off != null && onAt != null ->
            stringResource(R.string.alert_body_device_power_on, childName, off, onAt, alertDurationCompactLabel(gap ?: 0))
        onAt != null && gap != null ->
            stringResource(R.string.alert_body_device_power_on_without_off_gap, childName, onAt, alertDurationCompactLabel(gap))
        onAt != null ->
            stringResource(R.string.alert_body_device_power_on_without_off, childName, onAt)
        else -> stringResource(R.string.alert_body_device_power_on_unknown, childName)
    }
}

/**
 * Adds the last GPS fix (readable date) to the message, if known.
 */
@Composable
private fun withLastPosition(core: String, alert: Alert): String =
    when (val position = alert.text("last_position_at")) {
        null -> core
        else -> stringResource(
            R.string.alert_body_with_last_position,
            core,
            formatAlertDate(position),
        )
    }

/** Telling icon for the alert kind. */
fun alertIcon(kind: AlertKind): ImageVector = when (kind) {
    // Both geofence kinds share one icon; the label is what tells them apart.
    AlertKind.GEOFENCE_ENTERED -> Icons.Filled.Place
    AlertKind.GEOFENCE_EXITED -> Icons.Filled.Place
    AlertKind.LATE_ARRIVAL -> Icons.Filled.Schedule
    AlertKind.NO_NEWS -> Icons.Filled.Notifications
    AlertKind.LOW_BATTERY -> Icons.Filled.BatteryAlert
    AlertKind.ROUTE_DEVIATION -> Icons.Filled.Route
    AlertKind.SOS -> Icons.Filled.Sos
    AlertKind.DEVICE_POWER -> Icons.Filled.PowerSettingsNew
    AlertKind.APP_INSTALLED -> Icons.Filled.SystemUpdate
    AlertKind.APP_UNINSTALLED -> Icons.Filled.Delete
    AlertKind.UNKNOWN -> Icons.Filled.Warning
}

/**
 * An alert is urgent if it is critical OR if it is an SOS,
 * found by its kind whatever its severity.
 */
fun isUrgent(alert: Alert): Boolean =
    alert.severity == AlertSeverity.CRITICAL || alert.kind == AlertKind.SOS

@Composable
fun alertSeverityLabel(severity: AlertSeverity): String = stringResource(
    when (severity) {
        AlertSeverity.INFO -> R.string.alert_severity_info
        AlertSeverity.WARNING -> R.string.alert_severity_warning
        AlertSeverity.CRITICAL -> R.string.alert_severity_critical
        AlertSeverity.UNKNOWN -> R.string.alert_severity_unknown
    },
)

/**
 * Blank content becomes null. jsonPrimitive throws if the value is a JSON object or array, and
 * contentOrNull gives null for JSON null.
 */
fun Alert.text(key: String): String? =
    payload[key]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }

/**
 * A value that is not an integer, such as 12.5, gives null.
 */
fun Alert.int(key: String): Int? =
    payload[key]?.jsonPrimitive?.intOrNull

/**
 * The alert's top-level resolvedAt takes precedence over the payload copy.
 */
fun alertResolvedAt(alert: Alert): String? = alert.resolvedAt ?: alert.text("resolved_at")

fun alertStartAt(alert: Alert): String? = when (alert.kind) {
    AlertKind.NO_NEWS -> alert.text("last_contact_at") ?: alert.text("last_position_at")
    // The first present, non-blank key wins; the keys are not checked for parseability at this
    // point.
    AlertKind.DEVICE_POWER -> alert.text("off_at") ?: alert.text("shutdown_at") ?: alert.text("unreachable_since")
    else -> null
}

fun alertEndAt(alert: Alert): String? = when (alert.kind) {
    AlertKind.NO_NEWS -> alertResolvedAt(alert)
    // Only state "on" looks at on_at first. Every other state ends at the resolution time, if any.
    AlertKind.DEVICE_POWER -> if (alert.text("state") == "on") alert.text("on_at") ?: alertResolvedAt(alert) else alertResolvedAt(alert)
    else -> null
}

/** Alert duration in minutes (payload value, else computed on the client). */
fun alertDurationMinutes(alert: Alert, nowMs: Long = System.currentTimeMillis()): Int? {
    // A server-supplied gap is used as is for every state except "off".
    if (alert.kind == AlertKind.DEVICE_POWER && alert.text("state") != "off") {
        alert.int("gap_minutes")?.let { return it }
    }
    val startAt = alertStartAt(alert)
    val endAt = alertEndAt(alert)
    return when {
        // When an end exists but either date fails to parse, the result is null, with no fallback
        // to now or to silent_minutes.
        endAt != null -> minutesBetween(startAt, endAt)
        startAt != null -> minutesBetweenNow(startAt, nowMs)
        else -> alert.int("silent_minutes")
    }
}

/**
 * Negative input is clamped to 0. For example, 45 → "45 min", 120 → "2 h", 135 → "2 h 15".
 * Locale.US keeps the digits ASCII whatever the device locale.
 */
fun alertDurationCompact(minutes: Int): String {
    val safe = minutes.coerceAtLeast(0)
    return when {
        safe < 60 -> "$safe min"
        safe % 60 == 0 -> "${safe / 60} h"
        else -> String.format(Locale.US, "%d h %02d", safe / 60, safe % 60)
    }
}

/**
 * Same thresholds as alertDurationCompact, but the wording comes from localized resources.
 */
@Composable
fun alertDurationCompactLabel(minutes: Int): String {
    val safe = minutes.coerceAtLeast(0)
    return when {
        safe < 60 -> stringResource(R.string.usage_duration_minutes, safe)
        safe % 60 == 0 -> stringResource(R.string.usage_duration_hours, safe / 60)
        else -> stringResource(R.string.usage_duration_hours_minutes, safe / 60, safe % 60)
    }
}

/** Local time (HH'h'mm) of a server date, null if unreadable. */
fun formatAlertClockTime(raw: String?): String? {
    // Output is in the device's zone with a literal h, for example 14h05.
    val date = parseServerDate(raw) ?: return null
    return SimpleDateFormat("HH'h'mm", Locale.getDefault()).apply {
        timeZone = TimeZone.getDefault()
    }.format(date)
}

fun minutesBetween(startRaw: String?, endRaw: String?): Int? {
    val start = parseServerDate(startRaw) ?: return null
    val end = parseServerDate(endRaw) ?: return null
    // Integer division truncates partial minutes, so 119 seconds gives 1. An end before the start
    // gives 0.
    return ((end.time - start.time) / 60000L).coerceAtLeast(0).toInt()
}

fun minutesBetweenNow(startRaw: String?, nowMs: Long = System.currentTimeMillis()): Int? {
    val start = parseServerDate(startRaw) ?: return null
    // Same truncation and clamping as minutesBetween; a future start gives 0.
    return ((nowMs - start.time) / 60000L).coerceAtLeast(0).toInt()
}

// Server ISO date (UTC): tries each pattern, null if none fits.
internal fun parseServerDate(raw: String?): Date? {
    if (raw.isNullOrBlank()) return null
    // Shortens long fractions so .SSS can match, for example ".123456Z" becomes ".123Z". Fractions
    // shorter than three digits are left unchanged.
    val cleaned = LONG_FRACTION.replace(raw.trim()) { it.groupValues[1] }
    for (pattern in ISO_PATTERNS) {
        // runCatching swallows the ParseException so the next pattern is tried. Because
        // runCatching is inline, the inner return exits parseServerDate directly with the first
        // match.
        runCatching {
            val sdf = SimpleDateFormat(pattern, Locale.US)
            sdf.timeZone = SERVER_TIME_ZONE
            // Non-lenient parsing rejects out-of-range fields, such as minute 61, instead of
            // rolling them over.
            sdf.isLenient = false
            sdf.parse(cleaned)?.let { return it }
        }
    }
    return null
}

/** Minutes elapsed since a server date (-1 if unknown). */
fun minutesSince(raw: String?): Long {
    // Returns -1 as the "unknown" marker, which cannot clash with a real result because elapsed
    // time is clamped at 0.
    val date = parseServerDate(raw) ?: return -1L
    return ((System.currentTimeMillis() - date.time) / 60000L).coerceAtLeast(0)
}

@Composable
fun alertDurationLabel(minutes: Int): String {
    val safe = minutes.coerceAtLeast(0)
    return when {
        // Unlike the compact label, zero minutes gets its own dedicated string.
        safe == 0 -> stringResource(R.string.usage_duration_zero)
        safe < 60 -> stringResource(R.string.usage_duration_minutes, safe)
        safe % 60 == 0 -> stringResource(R.string.usage_duration_hours, safe / 60)
        else -> stringResource(R.string.usage_duration_hours_minutes, safe / 60, safe % 60)
    }
}

/** ISO date → readable local format (dd/MM/yyyy · HH:mm). */
fun formatAlertDate(raw: String?): String {
    // An unparseable string is shown unchanged, and only null becomes a dash.
    val date = parseServerDate(raw) ?: return raw ?: "—"
    val sdf = SimpleDateFormat("dd/MM/yyyy · HH:mm", Locale.getDefault())
    sdf.timeZone = TimeZone.getDefault()
    return sdf.format(date)
}
