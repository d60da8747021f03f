/*
 * Draws the body of a bottom sheet that plays back one child's day. It has a drag handle and a
 * header, then totals, layer filter chips and a timeline when the sheet is not compact, and a
 * play/scrub bar at the bottom. DayJourneyOverlayBody keeps every input as constructor state, and
 * its Content passes those inputs to private composables. Every change leaves through a callback,
 * so the caller owns sheet size, expansion, layer visibility, playback and the current minute, and
 * sends them back as new arguments. The minute arrives as a State, and its value is read inside
 * Timeline and Scrubber rather than in Content.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.background
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.alririx.parent.shared.model.DaySummaryGap
import com.alririx.parent.shared.model.DaySummaryStay
import com.alririx.parent.shared.model.DaySummaryTrip
import java.time.OffsetDateTime
import java.util.Locale
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.data.DAY_SHEET_MAX_FRACTION
import com.alririx.parent.data.DAY_SHEET_MIN_FRACTION
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.model.DaySummary
import com.alririx.parent.shared.model.DaySummaryEvent
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.DaySummaryState
import com.alririx.parent.ui.components.DayLayer
import com.alririx.parent.ui.components.DayLayerVisibility
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor
import androidx.compose.foundation.layout.size

/**
 * Holds the snapshot of sheet, summary and playback inputs for one composition. The caller builds
 * a new instance with fresh values instead of mutating this one. maxHeightPx is the pixel height
 * that a sheet fraction of 1 stands for.
 */
internal class DayJourneyOverlayBody(
    private val maxHeightPx: Float,
    private val onSheetFractionChange: (Float) -> Unit,
    private val safeSheetFraction: Float,
    private val onToggleExpanded: () -> Unit,
    private val child: DemoChild,
    private val state: DaySummaryState,
    private val childColor: Color,
    private val tokens: ThemeTokens,
    private val summary: DaySummary?,
    private val expanded: Boolean,
    private val compact: Boolean,
    private val layers: DayLayerVisibility,
    private val offersEnabled: Boolean,
    private val onToggleLayer: (DayLayer) -> Unit,
    private val timeMinutes: State<Int>,
    private val playing: Boolean,
    private val onTimeChange: (Int) -> Unit,
    private val onTogglePlay: () -> Unit,
    private val onFocusEvent: (DaySummaryEvent) -> Unit,
    private val onRetry: () -> Unit
) {
    @Composable
    fun Content() {
        // Children stack from the top. The weighted Box below takes whatever height is left, so
        // the scrubber stays pinned at the bottom whatever the sheet size.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Dragging the handle moves the sheet fraction, clamped to the allowed range
            val onDrag = remember(onSheetFractionChange, safeSheetFraction) {
                { delta: Float ->
                    onSheetFractionChange((safeSheetFraction + delta).coerceIn(DAY_SHEET_MIN_FRACTION, DAY_SHEET_MAX_FRACTION))
                }
            }
            // The remembered lambda is keyed on the current fraction, so each drag delta is added
            // to the latest value. Without that key, a drag would keep adding to a stale starting
            // fraction.
            SheetHandle(maxHeightPx, onDrag, onToggleExpanded)
            SheetHead(
                child = child,
                childName = state.childName,
                childColor = childColor,
                tokens = tokens,
                summary = summary,
                date = state.date,
                expanded = expanded,
                compact = compact,
                onToggleExpanded = onToggleExpanded
            )
            if (!compact) {
                Spacer(Modifier.height(8.dp))
                SummaryRow(summary)
                Spacer(Modifier.height(9.dp))
                LayersRow(layers, childColor, offersEnabled, onToggleLayer)
                Spacer(Modifier.height(6.dp))
                TimelineHeader(summary)
            }

            // Exactly one branch fills this area. Loading and error only take over while no
            // summary exists, so a refresh keeps the previous day on screen. Because the compact
            // check comes after them, a compact sheet still shows the spinner or the error with
            // its retry button.
            Box(Modifier.fillMaxWidth().weight(1f)) {
                if (state.loading && summary == null) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = tokens.primary.toComposeColor())
                    }
                } else if (state.error && summary == null) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(R.string.map_day_summary_error),
                            color = tokens.danger.toComposeColor(),
                            style = MaterialTheme.typography.bodyMedium
                        )
                        TextButton(onClick = onRetry) {
                            Text(stringResource(R.string.common_retry))
                        }
                    }
                } else if (compact) {
                    // The compact sheet shows no timeline content
                } else if (summary == null) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = stringResource(R.string.map_day_summary_empty),
                            color = tokens.textSecondary.toComposeColor(),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                } else if (summary.events.isEmpty()) {
                    EmptyTimeline(Modifier.fillMaxSize())
                } else {
                    Timeline(
                        summary = summary,
                        timeMinutes = timeMinutes,
                        onFocusEvent = onFocusEvent,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // Stays visible even in compact mode. Scrubber itself decides to drop the slider
            // there.
            Scrubber(
                summary = summary,
                timeMinutes = timeMinutes,
                playing = playing,
                compact = compact,
                onTimeChange = onTimeChange,
                onTogglePlay = onTogglePlay
            )
            Spacer(Modifier.height(6.dp))
        }
    }
}

/** The grip of the sheet: a drag moves it (as a fraction of [maxHeightPx]), a tap folds or unfolds it. */
@Composable
private fun SheetHandle(maxHeightPx: Float, onDrag: (Float) -> Unit, onToggleExpanded: () -> Unit) {
    // Vertical drag deltas are in pixels and grow downward. They are negated and divided by the
    // sheet's full height. Example: with maxHeightPx 2000, dragging up 100 px gives deltaPx -100
    // and onDrag(0.05). A zero height is skipped so that no division by zero happens.
    val drag = rememberDraggableState { deltaPx -> if (maxHeightPx > 0f) onDrag(-deltaPx / maxHeightPx) }
    Box(
        Modifier.fillMaxWidth().height(22.dp)
            .draggable(drag, Orientation.Vertical)
            .clickable(onClick = onToggleExpanded),
        contentAlignment = Alignment.Center,
    ) {
        Box(Modifier.width(40.dp).height(4.dp).background(Color.Gray.copy(alpha = 0.5f), RoundedCornerShape(2.dp)))
    }
}

@Composable
private fun SheetHead(
    child: DemoChild,
    childName: String,
    childColor: Color,
    tokens: ThemeTokens,
    summary: DaySummary?,
    date: String,
    expanded: Boolean,
    compact: Boolean,
    onToggleExpanded: () -> Unit,
) {
    // The whole header row is tappable for expand/collapse. The end padding keeps the text clear
    // of the right-hand 40 dp.
    Row(Modifier.fillMaxWidth().clickable(onClick = onToggleExpanded).padding(end = 40.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(12.dp).background(childColor, RoundedCornerShape(6.dp)))
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            // A blank name from the state falls back to the child's own name.
            Text(
                stringResource(R.string.map_day_summary_title, childName.ifBlank { child.name }),
                color = tokens.textPrimary.toComposeColor(),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            // The date line is hidden only when the sheet is both compact and expanded. The
            // summary's date wins over the state's date whenever a summary is loaded.
            if (!compact || !expanded) {
                Text(summary?.date ?: date, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

@Composable
private fun SummaryRow(summary: DaySummary?) {
    val tokens = LocalMascotTokens.current
    // Renders nothing at all when there is no summary, so the layout just keeps the surrounding
    // spacers.
    val totals = summary?.totals ?: return
    Text(
        stringResource(R.string.map_day_summary_trips, totals.trips, totals.stays, dayDistanceLabel(totals.distanceM)),
        color = tokens.textSecondary.toComposeColor(),
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
private fun LayersRow(layers: DayLayerVisibility, childColor: Color, offersEnabled: Boolean, onToggleLayer: (DayLayer) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The trips, stops and places chips are always shown. The offers chip is appended only
        // when offersEnabled, because takeIf yields null and listOfNotNull then contributes an
        // empty list. Each chip reports its layer, and the caller flips the visibility.
        listOf(
            Triple(DayLayer.TRIPS, layers.trips, R.string.map_day_layer_trips),
            Triple(DayLayer.STOPS, layers.stops, R.string.map_day_layer_stops),
            Triple(DayLayer.PLACES, layers.places, R.string.map_day_layer_places),
        ).plus(listOfNotNull(Triple(DayLayer.OFFERS, layers.offers, R.string.map_day_layer_offers).takeIf { offersEnabled }))
            .forEach { (layer, shown, label) ->
                FilterChip(selected = shown, onClick = { onToggleLayer(layer) }, label = { Text(stringResource(label)) })
            }
    }
}

@Composable
private fun TimelineHeader(summary: DaySummary?) {
    val tokens = LocalMascotTokens.current
    Text(stringResource(R.string.map_day_timeline), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
}

@Composable
private fun EmptyTimeline(modifier: Modifier) {
    val tokens = LocalMascotTokens.current
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.map_day_empty_title), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
        Text(stringResource(R.string.map_day_empty_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
    }
}

/** The day's stays, trips and gaps in order; the one under the scrubbed minute is marked. */
@Composable
private fun Timeline(summary: DaySummary, timeMinutes: State<Int>, onFocusEvent: (DaySummaryEvent) -> Unit, modifier: Modifier) {
    val tokens = LocalMascotTokens.current
    // The minute value is read once per composition. Every tick recomposes the list so the
    // highlighted row can follow playback.
    val now = timeMinutes.value
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        summary.events.forEach { event ->
            val start = dayClock(event.start)
            // An event without an end shows an ellipsis instead of a time. An end that is present
            // but unparseable shows dayClock's dash.
            val end = event.end?.let(::dayClock) ?: "…"
            // An event counts as current when start ≤ now < end, in minutes of the day. A missing
            // or unparseable start counts as 0, and a missing end counts as 1440. Example:
            // 09:30–10:15 is 570..615, so now = 600 marks it while 615 does not. Overlapping
            // events can both be marked.
            val current = (dayMinute(event.start) ?: 0) <= now && now < (dayMinute(event.end) ?: 24 * 60)
            // A stay is labelled with its place's name, looked up by placeId among the summary's
            // places. If no place matches, a generic unknown-place string is used. Trips show
            // their distance.
            val text = when (event) {
                is DaySummaryStay -> stringResource(
                    R.string.map_day_summary_stay,
                    summary.places.firstOrNull { it.id == event.placeId }?.name ?: stringResource(R.string.map_day_summary_unknown_place),
                )
                is DaySummaryTrip -> stringResource(R.string.map_day_summary_trip, dayDistanceLabel(event.distanceM))
                is DaySummaryGap -> stringResource(R.string.map_day_summary_gap)
            }
            // Tapping a row hands the event to onFocusEvent. The tinted rounded background appears
            // only on current rows.
            Row(
                Modifier.fillMaxWidth().clickable { onFocusEvent(event) }
                    .background(if (current) tokens.primary.toComposeColor().copy(alpha = 0.12f) else Color.Transparent, RoundedCornerShape(10.dp))
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            ) {
                Text("$start – $end", Modifier.width(110.dp), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelMedium)
                Text(text, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** Play or pause the day, or scrub it minute by minute. */
@Composable
private fun Scrubber(
    summary: DaySummary?,
    timeMinutes: State<Int>,
    playing: Boolean,
    compact: Boolean,
    onTimeChange: (Int) -> Unit,
    onTogglePlay: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Play and the slider are disabled until a summary exists. The clock still shows the
        // current minute.
        IconButton(onClick = onTogglePlay, enabled = summary != null) {
            Icon(
                if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                stringResource(if (playing) R.string.map_day_pause else R.string.map_day_play),
            )
        }
        // The minute of the day is split into zero-padded hours and minutes, so 845 reads "14:05".
        // Locale.ROOT keeps the digits ASCII on every device locale.
        Text(
            String.format(Locale.ROOT, "%02d:%02d", timeMinutes.value / 60, timeMinutes.value % 60),
            color = tokens.textPrimary.toComposeColor(),
            style = MaterialTheme.typography.labelLarge,
        )
        if (!compact) {
            // The range 0..1439 covers every minute of one day. The slider's float is truncated by
            // toInt, so a value of 600.9 sends 600. The slider is omitted in compact mode.
            Slider(
                value = timeMinutes.value.toFloat(),
                onValueChange = { onTimeChange(it.toInt()) },
                valueRange = 0f..(24 * 60 - 1).toFloat(),
                modifier = Modifier.weight(1f).padding(start = 8.dp),
                enabled = summary != null,
            )
        }
    }
}

/**
 * Parses an ISO-8601 timestamp with offset and keeps only its wall-clock hour and minute, in the
 * offset as written and without converting it to the device zone. For example, a time of 14:05
 * gives 14*60+5 = 845. Null input and any parse failure both give null.
 */
private fun dayMinute(raw: String?): Int? =
    raw?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }?.let { it.hour * 60 + it.minute }

/**
 * Formats a timestamp as HH:MM. A value that cannot be parsed shows a dash instead of throwing.
 */
private fun dayClock(raw: String): String = dayMinute(raw)?.let { String.format(Locale.ROOT, "%02d:%02d", it / 60, it % 60) } ?: "—"

/**
 * Distances under 1000 m stay in whole metres, as in "999 m". Longer ones become kilometres with
 * one decimal. Locale.FRANCE makes the separator a comma, so 1500 gives "1,5 km".
 */
private fun dayDistanceLabel(meters: Int): String =
    if (meters < 1000) "$meters m" else String.format(Locale.FRANCE, "%.1f km", meters / 1000.0)
