/*
 * Shows one child's video viewing history and lets the parent switch recording on or off, filter,
 * search and clear it. The screen reads two ParentViewModel flows: the child list gives the
 * child's device id, and videoHistory gives the event list and its flags. Loading starts once a
 * device id exists. Platform filtering happens locally on the events already loaded. Search text
 * is stored in the view model on each keystroke but only triggers a reload from the keyboard
 * search action. Enabling and clearing go through confirmation dialogs driven by two local flags,
 * while disabling is immediate.
 */
package com.alririx.parent.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.shared.model.VideoHistoryEvent
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ChildActionError
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.VideoHistoryUiState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.parseServerDate
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor
import java.text.DateFormat
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

@Composable
fun VideoHistoryScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val children by viewModel.children.collectAsStateWithLifecycle()
    val state by viewModel.videoHistory.collectAsStateWithLifecycle()
    val child = children.firstOrNull { it.id == childId }
    // Empty when the child is missing or has no device. A blank id both blocks every load started
    // from this composable and selects the no-device empty state below.
    val deviceId = child?.device?.id.orEmpty()
    var showEnableConfirm by remember { mutableStateOf(false) }
    var showClearConfirm by remember { mutableStateOf(false) }

    // Keyed on both ids, so the load runs again when the child list arrives later and the device
    // id becomes non-blank, or when the route moves to another child.
    LaunchedEffect(childId, deviceId) {
        if (deviceId.isNotBlank()) viewModel.loadVideoHistory(childId, deviceId)
    }

    // Blank platform means all platforms. Filtering is local, so for 10 loaded events with 3 on
    // "youtube", choosing "youtube" shows 3 cards, while the header still shows state.total from
    // the view model.
    val filteredEvents = remember(state.events, state.platform) {
        if (state.platform.isBlank()) state.events else state.events.filter { it.platform == state.platform }
    }
    // A single flag for any in-flight operation. It disables refresh, the platform chips and the
    // clear button, so a second request cannot start on top of a running one.
    val busy = state.loading || state.saving || state.clearing
    // Only one error is shown at a time, and a save error hides a clear error while both are set.
    val displayedError = state.saveError ?: state.clearError

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor()),
    ) {
        MascotTopBar(
            title = stringResource(R.string.video_history_title),
            onBack = onBack,
            subtitle = child?.name,
            actions = {
                IconButton(
                    onClick = { if (deviceId.isNotBlank()) viewModel.loadVideoHistory(childId, deviceId) },
                    enabled = deviceId.isNotBlank() && !busy,
                ) {
                    Icon(Icons.Filled.Refresh, contentDescription = null, tint = tokens.textPrimary.toComposeColor())
                }
            },
        )
        // Order matters: a missing child is reported before a missing device, and the list appears
        // only when both exist.
        when {
            child == null -> EmptyState(
                icon = Icons.Filled.PhoneAndroid,
                title = stringResource(R.string.child_not_found_title),
                body = stringResource(R.string.child_not_found_body),
                modifier = Modifier.padding(24.dp),
            )

            deviceId.isBlank() -> EmptyState(
                icon = Icons.Filled.PhoneAndroid,
                title = stringResource(R.string.video_history_no_device_title),
                body = stringResource(R.string.video_history_no_device_body),
                modifier = Modifier.padding(24.dp),
            )

            else -> LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Fixed string keys keep each section's item identity stable across
                // recompositions. Event ids serve as item keys further down and must be unique,
                // because LazyColumn rejects duplicate keys.
                item("header") {
                    VideoHistoryHeader(
                        tokens = tokens,
                        viewModel = viewModel,
                        childId = childId,
                        deviceId = deviceId,
                        state = state,
                        showEnableConfirm = { showEnableConfirm = true },
                    )
                }
                item("platforms") {
                    VideoHistoryPlatforms(state = state, busy = busy, viewModel = viewModel)
                }
                if (displayedError != null) {
                    item("feedback") { VideoHistoryFeedback(displayedError, tokens) }
                }
                // The spinner replaces the list only when nothing has been loaded yet, so a reload
                // with events present keeps them visible. A load error outranks both empty
                // messages, and the disabled message appears only when no filtered events remain,
                // so events kept while recording is off are still listed.
                if (state.loading && state.events.isEmpty()) {
                    item("loading") { VideoHistoryLoading(tokens) }
                } else if (state.loadError) {
                    item("load_error") { VideoHistoryLoadError(tokens, viewModel, childId, deviceId) }
                } else if (filteredEvents.isEmpty() && !state.enabled) {
                    item("disabled") { VideoHistoryDisabled() }
                } else if (filteredEvents.isEmpty()) {
                    item("empty") { VideoHistoryEmpty() }
                } else {
                    items(filteredEvents.size, key = { index -> filteredEvents[index].id }) { index ->
                        VideoEventCard(filteredEvents[index])
                    }
                }
                // The clear button and the note come after every content branch, so they also show
                // during loading and error states.
                item("clear") {
                    VideoHistoryClear(busy = busy, state = state, showClearConfirm = { showClearConfirm = true })
                }
                item("note") { VideoHistoryNote(tokens) }
            }
        }
    }

    // Turning recording on always passes through this dialog. Confirming closes the dialog before
    // asking the view model to enable, and dismissing leaves the switch as it was because its
    // checked state comes only from state.enabled.
    if (showEnableConfirm) {
        AlertDialog(
            onDismissRequest = { showEnableConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showEnableConfirm = false
                        viewModel.setVideoHistoryEnabled(childId, deviceId, true)
                    },
                ) { Text(stringResource(R.string.video_history_enable_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showEnableConfirm = false }) {
                    Text(stringResource(R.string.video_history_cancel))
                }
            },
            title = { Text(stringResource(R.string.video_history_enable_title)) },
            text = { Text(stringResource(R.string.video_history_enable_body)) },
        )
    }

    // Confirming closes the dialog and then asks the view model to clear this device's history.
    // The request uses the deviceId captured in this composition.
    if (showClearConfirm) {
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearConfirm = false
                        viewModel.clearVideoHistory(childId, deviceId)
                    },
                ) { Text(stringResource(R.string.video_history_clear_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm = false }) {
                    Text(stringResource(R.string.video_history_cancel))
                }
            },
            title = { Text(stringResource(R.string.video_history_clear_title)) },
            text = { Text(stringResource(R.string.video_history_clear_body)) },
        )
    }
}

/**
 * The switch is controlled: it reflects state.enabled and never flips itself, so the view model's
 * state decides what it shows after a request.
 */
@Composable
private fun VideoHistoryHeader(
    tokens: ThemeTokens,
    viewModel: ParentViewModel,
    childId: String,
    deviceId: String,
    state: VideoHistoryUiState,
    showEnableConfirm: () -> Unit,
) {
    MascotCard(modifier = Modifier.padding(bottom = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.video_history_title),
                    color = tokens.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = stringResource(R.string.video_history_subtitle),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Checking only asks for confirmation, while unchecking calls the view model directly
            // with false. The switch is locked during loading or saving but not during clearing.
            Switch(
                checked = state.enabled,
                onCheckedChange = { checked ->
                    if (checked) showEnableConfirm() else viewModel.setVideoHistoryEnabled(childId, deviceId, false)
                },
                enabled = !state.loading && !state.saving,
            )
        }
        Spacer(Modifier.height(10.dp))
        // Disabled while recording is off. Each keystroke only stores the text, and the keyboard's
        // search action reloads with the current ids.
        TextField(
            value = state.search,
            onValueChange = viewModel::setVideoHistorySearch,
            singleLine = true,
            enabled = state.enabled,
            label = { Text(stringResource(R.string.video_history_search)) },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { viewModel.loadVideoHistory(childId, deviceId) }),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(10.dp))
        // Shows the server-side event count against the limit, with no local filtering applied.
        Text(
            text = "${state.total} / ${state.maxEvents}",
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun VideoHistoryPlatforms(
    state: VideoHistoryUiState,
    busy: Boolean,
    viewModel: ParentViewModel,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .selectableGroup(),
    ) {
        // The empty platform value is the "all" choice and matches the blank check in the filter
        // above. A chip is selected when its value equals state.platform exactly. selectableGroup
        // marks the row as one selection group for accessibility.
        listOf(
            "" to stringResource(R.string.video_history_platform_all),
            "tiktok" to "TikTok",
            "youtube" to "YouTube",
        ).forEach { (platform, label) ->
            FilterChip(
                selected = state.platform == platform,
                onClick = { viewModel.setVideoHistoryPlatform(platform) },
                enabled = state.enabled && !busy,
                label = { Text(label) },
            )
        }
    }
    Spacer(Modifier.height(10.dp))
}

@Composable
private fun VideoHistoryFeedback(error: ChildActionError, tokens: ThemeTokens) {
    // Error banner with a faint danger tint at 0.14 behind danger-colored text. The message comes
    // from childActionErrorMessage.
    Surface(
        color = tokens.danger.toComposeColor().soft(0.14f),
        shape = RoundedCornerShape(8.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = childActionErrorMessage(error),
            color = tokens.danger.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(12.dp),
        )
    }
    Spacer(Modifier.height(10.dp))
}

@Composable
private fun VideoHistoryLoading(tokens: ThemeTokens) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 20.dp)) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.video_history_loading),
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun VideoHistoryLoadError(
    tokens: ThemeTokens,
    viewModel: ParentViewModel,
    childId: String,
    deviceId: String,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        EmptyState(
            icon = Icons.Filled.VideoLibrary,
            title = stringResource(R.string.video_history_load_error),
            body = stringResource(R.string.video_history_load_error_body),
            modifier = Modifier.padding(top = 12.dp),
        )
        Spacer(Modifier.height(2.dp))
        // Retry calls loadVideoHistory directly with no busy check. It only shows when a load has
        // failed, and deviceId is known to be non-blank because this section is reached only in
        // the list branch.
        Button(
            onClick = { viewModel.loadVideoHistory(childId, deviceId) },
            colors = ButtonDefaults.buttonColors(
                containerColor = tokens.primary.toComposeColor(),
                contentColor = tokens.onPrimary.toComposeColor(),
            ),
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(R.string.video_history_retry)) }
        Spacer(Modifier.height(18.dp))
    }
}

@Composable
private fun VideoHistoryDisabled() {
    EmptyState(
        icon = Icons.Filled.VideoLibrary,
        title = stringResource(R.string.video_history_disabled),
        body = stringResource(R.string.video_history_disabled_body),
        modifier = Modifier.padding(top = 18.dp),
    )
}

@Composable
private fun VideoHistoryEmpty() {
    EmptyState(
        icon = Icons.Filled.VideoLibrary,
        title = stringResource(R.string.video_history_empty),
        body = stringResource(R.string.video_history_empty_body),
        modifier = Modifier.padding(top = 18.dp),
    )
}

@Composable
private fun VideoHistoryClear(
    busy: Boolean,
    state: VideoHistoryUiState,
    showClearConfirm: () -> Unit,
) {
    // Enabled only when idle and the server reports at least one event. The tap opens the
    // confirmation dialog in the parent instead of clearing.
    TextButton(
        onClick = showClearConfirm,
        enabled = !busy && state.total > 0,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The inline spinner sits before the label for the whole time a clear is running.
        if (state.clearing) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        }
        Text(stringResource(R.string.video_history_clear))
    }
}

@Composable
private fun VideoHistoryNote(tokens: ThemeTokens) {
    Text(
        text = stringResource(R.string.video_history_note),
        color = tokens.textSecondary.toComposeColor(),
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(top = 4.dp, start = 6.dp, end = 6.dp),
    )
}

@Composable
private fun VideoEventCard(event: VideoHistoryEvent) {
    val tokens = LocalMascotTokens.current
    val context = LocalContext.current
    // A non-blank title is used as given, without trimming. Otherwise the trimmed description is
    // used, then the untitled string. For example, a blank title with description "  Cat video "
    // gives "Cat video".
    val title = event.title.ifBlank { event.description.trim().ifBlank { stringResource(R.string.video_history_untitled) } }
    val author = event.author.trim().ifBlank { stringResource(R.string.video_history_unknown_author) }
    // Remembered per timestamp, so the date is not reparsed on every recomposition. It may be null
    // when parsing or formatting fails.
    val date = remember(event.occurredAt) { eventDateLabel(event.occurredAt) }
    // Null and blank parts are dropped before joining. For example, platform "youtube", a blank
    // author and an unparseable date give the YouTube label and the unknown-author text separated
    // by " · ".
    val meta = listOf(platformLabel(event.platform), author, date)
        .filterNotNull()
        .filter { it.isNotBlank() }
        .joinToString(" · ")
    // Keyed on the whole event, so any change to the event rebuilds the link.
    val publicUrl = remember(event) { publicVideoUrl(event) }

    MascotCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Text(
                text = title,
                color = tokens.textPrimary.toComposeColor(),
                style = MaterialTheme.typography.titleSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            ResolutionBadge(event.resolutionStatus)
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = meta,
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
        // The description line is skipped when it would repeat the title, which is exactly the
        // case when the title fell back to the description.
        if (event.description.trim().isNotEmpty() && event.description.trim() != title) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = event.description.trim(),
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Blank tags are removed, and a "#" is added only where missing, so "cats" and "#dogs"
        // display as "#cats #dogs".
        val hashtags = event.hashtags.filter { it.isNotBlank() }
        if (hashtags.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = hashtags.joinToString(" ") { if (it.startsWith("#")) it else "#$it" },
                color = tokens.secondary.toComposeColor(),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Duration and watched time appear only when positive. Progress appears when either end is
        // above zero, with negative values clamped to 0 and rounded: start 0.0 and end 87.6 give
        // "0 % → 88 %".
        val timing = buildList {
            if (event.durationMs > 0L) add(stringResource(R.string.video_history_duration) + " : " + durationLabel(event.durationMs))
            if (event.watchedMs > 0L) add(stringResource(R.string.video_history_watched) + " : " + durationLabel(event.watchedMs))
            if (event.progressStartPct > 0.0 || event.progressEndPct > 0.0) {
                add(
                    stringResource(R.string.video_history_progress) + " : " +
                        event.progressStartPct.coerceAtLeast(0.0).roundToInt() + " % → " +
                        event.progressEndPct.coerceAtLeast(0.0).roundToInt() + " %",
                )
            }
        }
        if (timing.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = timing.joinToString(" · "),
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A blank resolved id counts as absent. In that case the card shows the resolution note,
        // if any, instead of the id row.
        val videoId = event.resolvedVideoId?.takeIf { it.isNotBlank() }
        if (videoId != null) {
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.video_history_video_id, videoId),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // publicUrl is null for platforms other than youtube and tiktok, and for tiktok
                // events without a usable author, so the open button is hidden in those cases.
                if (publicUrl != null) {
                    TextButton(
                        onClick = {
                            runCatching {
                                // runCatching swallows any failure to start the view intent, such
                                // as no app being able to open it, so the tap does nothing instead
                                // of crashing.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(publicUrl)))
                            }
                        },
                    ) { Text(stringResource(R.string.video_history_open)) }
                }
            }
        } else {
            val note = event.resolutionNote?.trim().orEmpty()
            if (note.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = note,
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
private fun ResolutionBadge(status: String) {
    val tokens = LocalMascotTokens.current
    // Both halves of each pair are the same color. The first becomes the pill background at alpha
    // 0.16 and the second the text color. Every status outside the four listed, "skipped"
    // included, uses the secondary text color.
    val colors = when (status) {
        "resolved" -> tokens.success.toComposeColor() to tokens.success.toComposeColor()
        "pending" -> tokens.warning.toComposeColor() to tokens.warning.toComposeColor()
        "unresolved_definitive" -> tokens.danger.toComposeColor() to tokens.danger.toComposeColor()
        "unresolved" -> tokens.danger.toComposeColor() to tokens.danger.toComposeColor()
        else -> tokens.textSecondary.toComposeColor() to tokens.textSecondary.toComposeColor()
    }
    TonePill(
        text = resolutionLabel(status),
        color = colors.first.copy(alpha = 0.16f),
        contentColor = colors.second,
    )
}

@Composable
private fun resolutionLabel(status: String): String = when (status) {
    "pending" -> stringResource(R.string.video_history_pending)
    "unresolved_definitive" -> stringResource(R.string.video_history_unresolved_definitive)
    "resolved" -> stringResource(R.string.video_history_resolved)
    "unresolved" -> stringResource(R.string.video_history_unresolved)
    "skipped" -> stringResource(R.string.video_history_skipped)
    else -> status.ifBlank { stringResource(R.string.video_history_unknown_status) }
}

@Composable
private fun platformLabel(value: String): String = when (value) {
    "tiktok" -> stringResource(R.string.video_history_platform_tiktok)
    "youtube" -> stringResource(R.string.video_history_platform_youtube)
    else -> value
}

@Composable
private fun durationLabel(milliseconds: Long): String {
    // Rounds to the nearest whole second with a floor of 1, so 400 ms shows as 1 second. The
    // callers in the card pass only positive values.
    val total = (milliseconds / 1000.0).roundToInt().coerceAtLeast(1).toLong()
    // 3,725,400 ms gives 3725 s, which splits into 1 h, 2 min and 5 s. The hours format receives
    // only hours and minutes, so those seconds are not shown, while 90,000 ms gives 90 s and uses
    // the minutes format with 1 and 30.
    val hours = total / 3600L
    val minutes = total % 3600L / 60L
    val seconds = total % 60L
    return when {
        hours > 0L -> stringResource(R.string.video_history_duration_hours, hours, minutes)
        minutes > 0L -> stringResource(R.string.video_history_duration_minutes, minutes, seconds)
        else -> stringResource(R.string.video_history_duration_seconds, seconds)
    }
}

private fun eventDateLabel(value: String?): String? {
    // Returns null whenever parseServerDate yields null. Otherwise the date is formatted in the
    // default locale's short date and short time style, and any formatting exception also becomes
    // null.
    val date = parseServerDate(value) ?: return null
    return runCatching { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date) }.getOrNull()
}

// Public link to the video on its platform, or null when none can be built.
private fun publicVideoUrl(event: VideoHistoryEvent): String? {
    // Without a non-blank resolved id no link can be formed.
    val id = event.resolvedVideoId?.takeIf { it.isNotBlank() } ?: return null
    // The youtube link needs only the encoded id. The tiktok link also needs the author, trimmed
    // and with a leading "@" removed, and is null when that leaves nothing. Uri.encode
    // percent-encodes both parts before they are inserted into the path.
    return when (event.platform) {
        "youtube" -> "https://www.youtube.com/watch?v=${Uri.encode(id)}"
        "tiktok" -> event.author.trim().removePrefix("@").takeIf { it.isNotBlank() }
            ?.let { "https://www.tiktok.com/@${Uri.encode(it)}/video/${Uri.encode(id)}" }
        else -> null
    }
}
