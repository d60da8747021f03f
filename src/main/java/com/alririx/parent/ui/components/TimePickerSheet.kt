/*
 * Shows a modal bottom sheet where the user picks a time of day on two snapping scroll wheels and
 * confirms it as minutes since midnight. TimePickerSheet holds the hour and minute states, works
 * out the total and whether it breaks the optional exclusive bounds, and hands each state to a
 * private TimeWheel. Each wheel decides which row sits closest to the middle of its viewport and
 * writes that value back through onSelected, so the sheet's states follow scrolling, not taps.
 * Confirm passes the computed total to onConfirm, while cancel and clear only call their
 * callbacks.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Both bounds are exclusive, so a valid pick is strictly after minExclusive and strictly before
 * maxExclusive. A null bound is not checked. With allowTwentyFour the hour wheel also offers 24,
 * which stands for the end of the day, 1440. A null onClear hides the clear button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimePickerSheet(
    title: String,
    initialMinutes: Int,
    allowTwentyFour: Boolean,
    minExclusive: Int? = null,
    maxExclusive: Int? = null,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
    onClear: (() -> Unit)? = null,
) {
    val tokens = LocalMascotTokens.current
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val sheetColor = tokens.sheetSurface.toComposeColor()
    // Hour 24 is only reachable when allowTwentyFour is set; otherwise the wheel stops at 23.
    val maxHour = if (allowTwentyFour) 24 else 23
    // For example, 570 splits into hour 9 and minute 30. The coerceIn calls below pull
    // out-of-range input onto the wheels: -30 becomes 0:00, and 1500 becomes 23:00 when
    // allowTwentyFour is off.
    val initialHour = initialMinutes / 60
    val initialMinute = initialMinutes % 60
    // Keyed on initialMinutes, so a new starting time throws away the user's current picks. For
    // any other recomposition the picks are kept.
    val hourState = remember(initialMinutes) {
        mutableStateOf(initialHour.coerceIn(0, maxHour))
    }
    val minuteState = remember(initialMinutes) {
        mutableStateOf(initialMinute.coerceIn(0, 59))
    }
    // Hour 24 ignores the minute wheel: hour 24 with minute 15 gives 1440, not 1455.
    val selectedMinutes = if (hourState.value == 24) 24 * 60 else hourState.value * 60 + minuteState.value
    // With minExclusive 480, a pick of 08:00 is invalid and 08:01 is valid. With maxExclusive
    // 1440, hour 24 is invalid.
    val rangeInvalid = (minExclusive != null && selectedMinutes <= minExclusive) ||
        (maxExclusive != null && selectedMinutes >= maxExclusive)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = sheetColor,
        contentColor = tokens.textPrimary.toComposeColor(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 20.dp, end = 20.dp, bottom = 12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                    color = tokens.textPrimary.toComposeColor(),
                )
                Text(
                    // The time that confirming returns, so hour 24 reads 24:00 whatever the minute wheel.
                    text = String.format(Locale.US, "%02d:%02d", selectedMinutes / 60, selectedMinutes % 60),
                    style = MaterialTheme.typography.titleLarge,
                    color = if (rangeInvalid) tokens.danger.toComposeColor() else tokens.primary.toComposeColor(),
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            // Children draw in order, so the highlight band sits behind the wheels and the two
            // fade strips are painted over them.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // Highlight band behind the centered (selected) row of the wheels.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth(0.72f)
                        .height(48.dp),
                    shape = RoundedCornerShape(16.dp),
                    color = tokens.primary.toComposeColor().copy(alpha = 0.10f),
                    border = BorderStroke(1.dp, tokens.primary.toComposeColor().copy(alpha = 0.28f)),
                    content = {},
                )
                // Wheels always read hours-then-minutes, even in RTL locales.
                CompositionLocalProvider(
                    LocalLayoutDirection provides LayoutDirection.Ltr,
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        // Keyed like the states, so a new starting time also resets each wheel's scroll.
                        key(initialMinutes) {
                            // toList() builds a new list on every pass. Lists compare by content,
                            // so TimeWheel's remember(values) still keeps its derived state.
                            TimeWheel(
                                values = (0..maxHour).toList(),
                                selectedValue = hourState.value,
                                label = stringResource(R.string.places_form_time_hours),
                                modifier = Modifier.weight(1f),
                                onSelected = { hourState.value = it },
                            )
                        }
                        Text(
                            text = ":",
                            style = MaterialTheme.typography.titleLarge,
                            color = tokens.textPrimary.toComposeColor(),
                        )
                        key(initialMinutes) {
                            TimeWheel(
                                values = (0..59).toList(),
                                selectedValue = minuteState.value,
                                label = stringResource(R.string.places_form_time_minutes),
                                modifier = Modifier.weight(1f),
                                onSelected = { minuteState.value = it },
                            )
                        }
                    }
                }
                // Fade the wheel edges into the sheet background.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .align(Alignment.TopCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    sheetColor,
                                    sheetColor.copy(alpha = 0f),
                                )
                            )
                        ),
                )
                // Same as the top strip with the gradient reversed. Each 54dp strip covers the
                // outer 44dp row of the 220dp wheel plus a little of the next row.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .align(Alignment.BottomCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    sheetColor.copy(alpha = 0f),
                                    sheetColor,
                                )
                            )
                        ),
                )
            }

            // Shown together with the disabled confirm button, so the user sees why confirming is
            // blocked.
            if (rangeInvalid) {
                Text(
                    text = stringResource(R.string.places_form_time_range_error),
                    style = MaterialTheme.typography.bodySmall,
                    color = tokens.danger.toComposeColor(),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }

            // Without a clear button, a small spacer keeps a gap above the action row.
            if (onClear != null) {
                TextButton(onClick = onClear, modifier = Modifier.align(Alignment.Start)) {
                    Text(stringResource(R.string.places_form_time_clear))
                }
            } else {
                Spacer(modifier = Modifier.height(8.dp))
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.places_form_time_cancel))
                }
                Spacer(modifier = Modifier.weight(1f))
                // Remembering on selectedMinutes builds a new lambda each time the pick changes,
                // so the lambda always captures the current total. Confirm stays disabled while
                // the pick is out of range.
                PrimaryAction(
                    text = stringResource(R.string.places_form_time_confirm),
                    onClick = remember(onConfirm, selectedMinutes) { { onConfirm(selectedMinutes) } },
                    modifier = Modifier.width(160.dp),
                    enabled = !rangeInvalid,
                )
            }
        }
    }
}

/**
 * A vertical list, five rows tall, that snaps to items and reports the value of whichever row is
 * nearest its center. The caller's selectedValue only sets where the wheel starts. After that,
 * scroll position is the source of truth, and the result goes out through onSelected.
 */
@Composable
private fun TimeWheel(
    values: List<Int>,
    selectedValue: Int,
    label: String,
    modifier: Modifier = Modifier,
    onSelected: (Int) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val itemHeight = 44.dp
    // indexOf gives -1 for a value that is not in the list. Clamping turns that into the first
    // item.
    val initialIndex = values.indexOf(selectedValue).coerceAtLeast(0)
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)
    val coroutineScope = rememberCoroutineScope()
    // The selected item is the visible one closest to the viewport center.
    val selectedIndexState = remember(values) {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            if (layoutInfo.visibleItemsInfo.isEmpty()) return@derivedStateOf initialIndex
            // Offsets are in pixels. For example, a viewport from 0 to 220 has its center at 110.
            // A row at offset 88 with size 44 also has its center at 110, so its distance is 0 and
            // it is chosen.
            val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2f
            layoutInfo.visibleItemsInfo.minByOrNull { info ->
                val center = info.offset.toFloat() + info.size / 2f
                abs(center - viewportCenter)
            }?.index ?: initialIndex
        }
    }
    // Clamps the index so it can never point past the end of a shorter list.
    val selectedIndex = selectedIndexState.value.coerceIn(0, values.lastIndex)
    // Runs on first composition and again each time the centered row changes, including partway
    // through a scroll. The sheet's state therefore follows the wheel as it moves, not just when
    // it comes to rest.
    LaunchedEffect(values, selectedIndex) {
        values.getOrNull(selectedIndex)?.let(onSelected)
    }
    Box(
        modifier = modifier.height(itemHeight * 5),
        contentAlignment = Alignment.Center,
    ) {
        // Snapping makes a fling settle on one item rather than stopping between two.
        val snapBehavior = rememberSnapFlingBehavior(lazyListState = listState)
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = label },
            state = listState,
            contentPadding = PaddingValues(vertical = itemHeight * 2),
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = snapBehavior,
        ) {
            // Items are keyed by value, which relies on each value appearing only once in the
            // list.
            items(values.size, key = { values[it] }) { index ->
                val value = values[index]
                val selected = index == selectedIndex
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                            .clickable {
                                // A tap only scrolls the list. The selection then changes through
                                // the center-distance calculation above, not directly from the
                                // tap. Because clickable comes before padding, the whole 44dp row
                                // responds to taps, while the selected background is drawn inset.
                                coroutineScope.launch { listState.animateScrollToItem(index) }
                            }
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                            .background(
                                if (selected) tokens.primary.toComposeColor().copy(alpha = 0.18f) else Color.Transparent,
                                RoundedCornerShape(14.dp),
                            )
                            .padding(horizontal = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                    // Pads to two digits, so 5 shows as 05.
                    Text(
                        text = "%02d".format(value),
                            style = if (selected) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium,
                            color = if (selected) tokens.primary.toComposeColor() else tokens.textSecondary.toComposeColor(),
                    )
                }
            }
        }
    }
}
