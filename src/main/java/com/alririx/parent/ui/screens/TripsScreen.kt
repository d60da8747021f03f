/*
 * Shows a child's trip list and a single trip's detail, both fed by state flows from
 * ParentViewModel. TripsScreen collects the trips state and loads it when the child changes. Its
 * period chips call setTripsPeriod, a button pages further with loadMoreTrips, and tapping a row
 * hands the child and trip ids to onOpenTrip. TripDetailScreen collects the trip detail state,
 * loads it by child and trip id, draws the trip's polyline on a map through a DayRouteRegistry,
 * and lists its facts. Private helpers parse offset timestamps and format clock times, day labels,
 * distances and durations, showing a dash when a timestamp will not parse.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.PhonelinkErase
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.Trip
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.DayRouteDraw
import com.alririx.parent.ui.components.DayRouteGeometry
import com.alririx.parent.ui.components.DayRoutePoint
import com.alririx.parent.ui.components.DayRouteRegistry
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.MapTrail
import com.alririx.parent.ui.components.MapTrailPoint
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SoftAction
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale
import kotlin.math.roundToInt
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng

/** The child's trips over 7, 30 or 90 days, newest first, a page at a time. */
@Composable
fun TripsScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
    onOpenTrip: (childId: String, tripId: String) -> Unit,
) {
    val state by viewModel.trips.collectAsState()
    val tokens = LocalMascotTokens.current
    // Keyed only on childId, so recomposition or a period change does not re-run this load; only a
    // different child starts a new loadTrips.
    LaunchedEffect(childId) { viewModel.loadTrips(childId) }
    Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(
            title = stringResource(R.string.trips_title),
            onBack = onBack,
            subtitle = state.childName.takeIf { it.isNotBlank() }?.let { stringResource(R.string.trips_subtitle, it) },
        )
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(7 to R.string.trips_period_7, 30 to R.string.trips_period_30, 90 to R.string.trips_period_90).forEach { (days, label) ->
                FilterChip(
                    selected = state.periodDays == days,
                    onClick = { viewModel.setTripsPeriod(days) },
                    label = { Text(stringResource(label)) },
                )
            }
        }
        when {
            // Branch order matters: the spinner shows only when there is nothing to show yet. Once
            // trips are present, a reload or an error keeps the list on screen. noDevice is tested
            // before the error and empty cases, so it wins over both.
            state.loading && state.trips.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = tokens.primary.toComposeColor())
            }
            state.noDevice -> EmptyState(
                Icons.Filled.PhonelinkErase,
                stringResource(R.string.trips_no_device_title),
                stringResource(R.string.trips_no_device_body),
            )
            // An error with trips already loaded falls through to the list, so earlier results
            // stay visible; only an empty failed load offers retry.
            state.error && state.trips.isEmpty() -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                EmptyState(Icons.Filled.Directions, stringResource(R.string.trips_error_title), stringResource(R.string.map_day_summary_error))
                SoftAction(stringResource(R.string.trips_retry), { viewModel.loadTrips(childId) })
            }
            state.trips.isEmpty() -> EmptyState(
                Icons.Filled.Directions,
                stringResource(R.string.trips_empty_title),
                stringResource(R.string.trips_empty_body),
            )
            else -> Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each row passes the screen's childId together with its own trip id, which is
                // what TripDetailScreen needs to load the trip.
                state.trips.forEach { trip -> TripRow(trip) { onOpenTrip(childId, trip.id) } }
                // The button is disabled while loadingMore is true, so repeated taps cannot start
                // a second page request before the first returns.
                if (state.hasMore) {
                    SoftAction(
                        stringResource(R.string.trips_load_more),
                        viewModel::loadMoreTrips,
                        Modifier.fillMaxWidth(),
                        enabled = !state.loadingMore,
                    )
                }
            }
        }
    }
}

/** One trip of the list: where from and to, when, how far and how long. */
@Composable
private fun TripRow(trip: Trip, onOpen: () -> Unit) {
    val tokens = LocalMascotTokens.current
    MascotCard(Modifier.clickable(onClick = onOpen)) {
        // Combines the day label with start and end clock times; a trip whose endedAt is null
        // shows an ellipsis as its end time.
        Text(
            tripDayLabel(trip.startedAt) + " · " + stringResource(R.string.trips_time_range, tripClock(trip.startedAt), trip.endedAt?.let(::tripClock) ?: "…"),
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            tripRoute(trip),
            color = tokens.textPrimary.toComposeColor(),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Text(
            stringResource(R.string.trips_meta_line, tripDistance(trip.distanceM), tripDuration(trip.durationS)),
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** One trip: its route on the map and its facts. */
@Composable
fun TripDetailScreen(
    viewModel: ParentViewModel,
    childId: String,
    tripId: String,
    onBack: () -> Unit,
) {
    val state by viewModel.tripDetail.collectAsState()
    val tokens = LocalMascotTokens.current
    LaunchedEffect(childId, tripId) { viewModel.loadTripDetail(childId, tripId) }
    // The held trip counts only if its tripId matches this screen's argument, so a trip left over
    // from a previous screen is hidden instead of shown under the wrong title while the new one
    // loads.
    val trip = state.trip?.takeIf { state.tripId == tripId }
    Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(
            title = stringResource(R.string.trips_detail_title),
            onBack = onBack,
            subtitle = trip?.let { stringResource(R.string.trips_detail_subtitle, tripDayLabel(it.startedAt)) },
        )
        when {
            // A missing trip means a spinner while loading and an error with retry otherwise; the
            // retry repeats the same loadTripDetail call as the effect.
            trip == null && state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = tokens.primary.toComposeColor())
            }
            trip == null -> Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                EmptyState(Icons.Filled.Directions, stringResource(R.string.trips_error_title), stringResource(R.string.trips_detail_error))
                PrimaryAction(stringResource(R.string.trips_retry), { viewModel.loadTripDetail(childId, tripId) })
            }
            else -> Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                val color = tokens.primary.toComposeColor().toArgb()
                // Polyline entries shorter than two values are dropped; the first two values of
                // each remaining entry become a trail point.
                val trail = MapTrail(childId, trip.polyline.filter { it.size >= 2 }.map { MapTrailPoint(it[0], it[1]) }, color)
                // At least two points are needed for a line; the drawing below also reads
                // points.last(), so fewer points show a text notice instead.
                if (trail.points.size >= 2) {
                    // Keyed on trip.id, so each trip gets its own registry and the same trip keeps
                    // one across recompositions.
                    val registry = androidx.compose.runtime.remember(trip.id) { DayRouteRegistry() }
                    MascotMap(Modifier.fillMaxWidth().height(220.dp)) { context, map ->
                        val points = trail.points.map { DayRoutePoint(it.latitude, it.longitude) }
                        val geometry = DayRouteGeometry(points.map { it.latitude to it.longitude })
                        registry.sync(
                            context, map,
                            listOf(DayRouteDraw(trip.id, childId, trail.color, points, points.last(), geometry.bearingAt(1.0))),
                            night = false,
                            iconFactory = org.maplibre.android.annotations.IconFactory.getInstance(context),
                        )
                        // The camera moves to zoom 14 at geometry.pointAt(0.5) only when that call
                        // returns a point; otherwise the camera is left where it was.
                        geometry.pointAt(0.5)?.let { (lat, lng) -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 14.0)) }
                    }
                } else {
                    Text(stringResource(R.string.trips_trace_missing), color = tokens.textSecondary.toComposeColor())
                }
                Text(tripRoute(trip), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                MascotCard {
                    TripFact(stringResource(R.string.trips_started_at), tripClock(trip.startedAt))
                    TripFact(stringResource(R.string.trips_ended_at), trip.endedAt?.let(::tripClock) ?: "…")
                    TripFact(stringResource(R.string.trips_distance), tripDistance(trip.distanceM))
                    TripFact(stringResource(R.string.trips_duration), tripDuration(trip.durationS))
                    TripFact(stringResource(R.string.trips_moving), tripDuration(trip.movingS))
                    TripFact(stringResource(R.string.trips_stopped), tripDuration(trip.stoppedS))
                    // Metres per second times 3.6 gives km/h, rounded to a whole number; for
                    // example, 4.2 m/s becomes 15.12, shown as 15.
                    TripFact(stringResource(R.string.trips_avg_speed), stringResource(R.string.trips_speed_kmh, (trip.avgSpeedMps * 3.6).roundToInt()))
                    TripFact(stringResource(R.string.trips_max_speed), stringResource(R.string.trips_speed_kmh, (trip.maxSpeedMps * 3.6).roundToInt()))
                    TripFact(stringResource(R.string.trips_points), trip.pointCount.toString())
                }
            }
        }
    }
}

/**
 * Lays out a label that takes all spare width on the left and its value in bold on the right.
 */
@Composable
private fun TripFact(label: String, value: String) {
    val tokens = LocalMascotTokens.current
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        Text(label, Modifier.weight(1f), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
        Text(value, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * This must be composable because the fallbacks for a missing origin or destination name come from
 * string resources.
 */
@Composable
private fun tripRoute(trip: Trip): String =
    (trip.originName ?: stringResource(R.string.trips_origin_unknown)) + " → " +
        (trip.destinationName ?: stringResource(R.string.trips_destination_unknown))

/**
 * A malformed or offset-less timestamp yields null instead of throwing, and every caller turns
 * that null into a dash.
 */
private fun tripTime(raw: String): OffsetDateTime? = runCatching { OffsetDateTime.parse(raw) }.getOrNull()

/**
 * The instant is shown in the device's zone with ASCII digits; for example, 07:05 at offset +00:00
 * on a device at +02:00 shows as 09:05.
 */
private fun tripClock(raw: String): String =
    tripTime(raw)?.atZoneSameInstant(ZoneId.systemDefault())?.let { String.format(Locale.ROOT, "%02d:%02d", it.hour, it.minute) } ?: "—"

@Composable
private fun tripDayLabel(raw: String): String {
    // The trip's day is taken in the device zone, the same zone LocalDate.now() uses, so "today"
    // and "yesterday" agree with the device clock.
    val day = tripTime(raw)?.atZoneSameInstant(ZoneId.systemDefault())?.toLocalDate() ?: return "—"
    val today = LocalDate.now()
    return when (day) {
        today -> stringResource(R.string.trips_day_today)
        // Older days show as day/month with no year, so the same date in different years shows the
        // same text.
        today.minusDays(1) -> stringResource(R.string.trips_day_yesterday)
        else -> String.format(Locale.ROOT, "%02d/%02d", day.dayOfMonth, day.monthValue)
    }
}

/**
 * Below 1000 the value shows in whole metres; from 1000 up it shows kilometres with one decimal
 * and a French decimal comma. For example, 999 shows as "999 m" and 2340 as "2,3 km".
 */
private fun tripDistance(meters: Int): String =
    if (meters < 1000) "$meters m" else String.format(Locale.FRANCE, "%.1f km", meters / 1000.0)

@Composable
private fun tripDuration(seconds: Int): String {
    // Seconds round up to whole minutes: 61 s gives 2 min and 0 s gives 0 min. From 60 minutes up
    // the value splits into hours and minutes, so 3725 s gives 63 minutes, shown as 1 h and 3.
    val minutes = (seconds + 59) / 60
    return if (minutes < 60) stringResource(R.string.trips_duration_min, minutes)
    else stringResource(R.string.trips_duration_hour, minutes / 60, minutes % 60)
}
