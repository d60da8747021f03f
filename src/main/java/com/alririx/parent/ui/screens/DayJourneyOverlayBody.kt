package com.alririx.parent.ui.screens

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
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.model.DaySummary
import com.alririx.parent.shared.model.DaySummaryEvent
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.DaySummaryState
import com.alririx.parent.ui.components.DayLayer
import com.alririx.parent.ui.components.DayLayerVisibility
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Renders the day-journey sheet body from the state and callbacks passed in; it holds no state of
 * its own.
 */
private class DayJourneyOverlayBody(
    private val maxHeightPx: Float,
    private val onSheetFractionChange: (Float) -> Unit,
    private val safeSheetFraction: Float,
    private val onToggleExpanded: () -> Unit,
    private val child: DemoChild,
    private val state: DaySummaryState,
    private val childColor: androidx.compose.ui.graphics.Color,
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
                    onSheetFractionChange((safeSheetFraction + delta).coerceIn(0.2f, 0.8f))
                }
            }
            // onDrag is rebuilt whenever safeSheetFraction changes, so each delta is added to the
            // latest fraction: 0.75 plus 0.1 gives 0.8, and 0.25 minus 0.1 is held at 0.2.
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

            // The weight gives this box all the height left over, which keeps the scrubber pinned
            // to the bottom of the sheet.
            Box(Modifier.fillMaxWidth().weight(1f)) {
                // The spinner and the error show only while no summary exists, so a summary
                // already shown stays up during a reload or after a failed one. Loading is checked
                // first, so it wins when both flags are set.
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
                    // A summary with no events gets its own empty timeline, apart from the
                    // missing-summary message above.
                    EmptyTimeline(Modifier.fillMaxSize())
                } else {
                    // The State itself is passed rather than its value, so the time is read inside
                    // Timeline.
                    Timeline(
                        summary = summary,
                        timeMinutes = timeMinutes,
                        onFocusEvent = onFocusEvent,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // The scrubber sits outside the weighted box, so it shows in every state, including
            // compact and without a summary.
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
