package com.alririx.parent.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.media.RecordingError
import com.alririx.parent.media.RecordingPhase
import com.alririx.parent.media.RemoteMediaState
import com.alririx.parent.media.RemoteMediaUiState
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor
import org.webrtc.SurfaceViewRenderer

/**
 * The live view of one child's phone: its camera, its screen ("mirror") or its microphone. The
 * screen owns one [com.alririx.parent.media.RemoteMediaController] and releases it when it leaves.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DirectScreen(
    viewModel: ParentViewModel,
    childId: String,
    mode: String,
    onBack: () -> Unit,
    onOpenRecordings: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val context = LocalContext.current
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val children by viewModel.children.collectAsStateWithLifecycle()
    val child = children.firstOrNull { it.id == childId }
    val deviceId = child?.device?.id.orEmpty()
    val controller = remember { viewModel.remoteMediaController(context) }
    val state by controller.state.collectAsStateWithLifecycle()
    val video by controller.remoteVideo.collectAsStateWithLifecycle()
    var fullscreen by remember { mutableStateOf(false) }
    val activity = context as? Activity
    val insets = activity?.window?.let { WindowCompat.getInsetsController(it, view) }

    DisposableEffect(controller) { DirectScreenReleaseEffect(controller) }
    // The screen stays on while a view runs.
    DisposableEffect(state.running) {
        if (state.running) view.keepScreenOn = true
        DirectScreenKeepScreenOnEffect(view)
    }
    // Leaving the app ends the live view; the device is not watched in the background.
    DisposableEffect(lifecycleOwner, controller) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && controller.state.value.running) controller.stop()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        DirectScreenLifecycleEffect(lifecycleOwner, observer)
    }
    // The stage is dark: light bar icons while the screen shows, the previous look restored after.
    DisposableEffect(insets) {
        val previousStatus = insets?.isAppearanceLightStatusBars
        val previousNavigation = insets?.isAppearanceLightNavigationBars
        insets?.isAppearanceLightStatusBars = false
        insets?.isAppearanceLightNavigationBars = false
        DirectScreenInsetsEffect(insets, previousStatus, previousNavigation)
    }
    // Full screen: landscape for the camera and the mirror, the system bars hidden.
    DisposableEffect(fullscreen) {
        val previousOrientation = activity?.requestedOrientation
        if (fullscreen) {
            if (mode != "mic") activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            insets?.hide(WindowInsetsCompat.Type.systemBars())
        }
        val orientation = DirectScreenOrientationEffect(activity.takeIf { fullscreen }, previousOrientation)
        val bars = DirectScreenSystemBarsEffect(insets.takeIf { fullscreen })
        onDispose {
            orientation.dispose()
            bars.dispose()
        }
    }

    val title = stringResource(
        when (mode) {
            "mirror" -> R.string.direct_title_mirror
            "mic" -> R.string.direct_title_mic
            else -> R.string.direct_title_camera
        },
    )

    if (child == null || deviceId.isBlank()) {
        Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
            MascotTopBar(title = title, onBack = onBack, subtitle = child?.name)
            EmptyState(
                icon = Icons.Filled.PhoneAndroid,
                title = stringResource(if (child == null) R.string.child_not_found_title else R.string.direct_no_device_title),
                body = stringResource(if (child == null) R.string.child_not_found_body else R.string.direct_no_device_body),
                modifier = Modifier.padding(24.dp),
            )
        }
        return
    }

    val live = state.state == RemoteMediaState.LIVE
    val start = { controller.start(childId, deviceId, mode) }
    Column(
        Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor())
            .verticalScroll(rememberScrollState()),
    ) {
        DirectScreenContent(
            modifier = Modifier.fillMaxWidth(),
            state = state,
            isPlaying = state.running,
            title = title,
            showHeader = !fullscreen,
            showControls = true,
            showVolume = false,
            showTimeline = live,
            isLoading = state.state in setOf(RemoteMediaState.REQUESTING, RemoteMediaState.PENDING, RemoteMediaState.CONNECTING),
            isError = state.state == RemoteMediaState.ERROR,
            onBack = onBack,
            onPlayPause = { if (state.running) controller.stop() else start() },
            onSeek = {},
            onVolume = {},
            onRetry = start,
            onClose = { controller.stop() },
            onFullscreen = { fullscreen = !fullscreen },
            onSettings = {},
            onCast = {},
            stage = {
                if (mode != "mic" && video != null) {
                    AndroidView(
                        factory = { SurfaceViewRenderer(it).apply { init(controller.eglBase.eglBaseContext, null) } },
                        modifier = Modifier.fillMaxSize(),
                        update = { renderer ->
                            renderer.setMirror(state.mirror && mode == "camera")
                            video?.addSink(renderer)
                        },
                    )
                }
            },
        )
        if (!fullscreen) {
            val on = stringResource(R.string.direct_control_on)
            val off = stringResource(R.string.direct_control_off)
            val surface = tokens.surface.toComposeColor()
            val text = tokens.textPrimary.toComposeColor()
            val outline = tokens.outline.toComposeColor()
            val primary = tokens.primary.toComposeColor()
            FlowRow(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (mode == "camera") {
                    DirectScreenChip(
                        modifier = Modifier, icon = Icons.Filled.Cameraswitch, label = stringResource(R.string.direct_switch_camera),
                        value = "", selected = null, enabled = live, checked = false, containerColor = surface,
                        contentColor = text, borderColor = outline, iconTint = primary, textColor = text, isBadge = false,
                        onClick = { controller.switchCamera() },
                    )
                    DirectScreenChip(
                        modifier = Modifier, icon = Icons.Filled.Mic,
                        label = stringResource(if (state.micEnabled) R.string.direct_mic_disable else R.string.direct_mic_enable),
                        value = if (state.micEnabled) on else off, selected = state.micEnabled, enabled = live,
                        checked = state.micEnabled, containerColor = surface, contentColor = text, borderColor = outline,
                        iconTint = primary, textColor = text, isBadge = false,
                        onClick = { controller.setMic(!state.micEnabled) },
                    )
                }
                if (mode == "mirror") {
                    DirectScreenChip(
                        modifier = Modifier, icon = Icons.Filled.VolumeUp, label = stringResource(R.string.direct_mirror_media_audio),
                        value = if (state.mediaAudioEnabled) on else off, selected = state.mediaAudioEnabled, enabled = live,
                        checked = state.mediaAudioEnabled, containerColor = surface, contentColor = text, borderColor = outline,
                        iconTint = primary, textColor = text, isBadge = false,
                        onClick = { controller.setMediaAudio(!state.mediaAudioEnabled) },
                    )
                }
                val recording = state.recording
                val recordingNow = recording.phase == RecordingPhase.RECORDING
                DirectScreenChip(
                    modifier = Modifier, icon = Icons.Filled.FiberManualRecord,
                    label = stringResource(if (recordingNow) R.string.direct_record_stop else R.string.direct_record),
                    value = if (recordingNow) formatElapsed(recording.elapsedSeconds) else "",
                    selected = recordingNow, enabled = live && (recordingNow || !recording.active), checked = recordingNow,
                    containerColor = surface, contentColor = text, borderColor = outline,
                    iconTint = tokens.danger.toComposeColor(), textColor = text, isBadge = recordingNow,
                    onClick = { if (recordingNow) controller.stopRecording() else controller.startRecording() },
                )
                DirectScreenChip(
                    modifier = Modifier, icon = Icons.Filled.VideoLibrary, label = stringResource(R.string.direct_recordings),
                    value = "", selected = null, enabled = true, checked = false, containerColor = surface,
                    contentColor = text, borderColor = outline, iconTint = primary, textColor = text, isBadge = false,
                    onClick = onOpenRecordings,
                )
            }
            recordingMessage(state)?.let { message ->
                Text(
                    stringResource(message),
                    Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    color = if (state.recording.phase == RecordingPhase.ERROR) tokens.danger.toComposeColor() else tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (state.audioControlError) {
                Text(
                    stringResource(R.string.direct_mirror_audio_control_error),
                    Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    color = tokens.danger.toComposeColor(),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                stringResource(if (mode == "mirror") R.string.direct_note_mirror else R.string.direct_note),
                Modifier.padding(16.dp),
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

private fun recordingMessage(state: RemoteMediaUiState): Int? {
    val recording = state.recording
    return when (recording.phase) {
        RecordingPhase.STARTING -> R.string.direct_record_starting
        RecordingPhase.FINALIZING -> R.string.direct_record_finalizing
        RecordingPhase.UPLOADING -> R.string.direct_record_uploading
        RecordingPhase.SAVED -> if (recording.limitReached) R.string.direct_record_limit_body else R.string.direct_record_saved
        RecordingPhase.ERROR -> when (recording.error) {
            RecordingError.ENCODE -> R.string.direct_record_error_encode
            RecordingError.FORBIDDEN -> R.string.direct_record_error_forbidden
            RecordingError.NO_SPACE -> R.string.direct_record_error_no_space
            RecordingError.NOT_LIVE -> R.string.direct_record_error_not_live
            RecordingError.START -> R.string.direct_record_error_start
            RecordingError.TOO_LARGE -> R.string.direct_record_error_too_large
            RecordingError.UPLOAD -> R.string.direct_record_error_upload
            RecordingError.GENERIC, null -> R.string.direct_record_error_generic
        }
        else -> null
    }
}

private fun stateText(state: RemoteMediaState, mirror: Boolean): Int = when (state) {
    RemoteMediaState.IDLE -> R.string.direct_state_idle
    RemoteMediaState.REQUESTING -> R.string.direct_state_requesting
    RemoteMediaState.PENDING -> if (mirror) R.string.direct_state_pending_mirror else R.string.direct_state_pending
    RemoteMediaState.CONNECTING -> R.string.direct_state_connecting
    RemoteMediaState.LIVE -> R.string.direct_state_live
    RemoteMediaState.ENDED -> R.string.direct_state_ended
    RemoteMediaState.ERROR -> R.string.direct_state_error
    RemoteMediaState.CONSENT_REFUSED -> R.string.direct_state_consent_refused
    RemoteMediaState.CONSENT_TIMEOUT -> R.string.direct_state_consent_timeout
    RemoteMediaState.PROJECTION_STOPPED -> R.string.direct_state_projection_stopped
}

private fun formatElapsed(seconds: Int) = "%d:%02d".format(seconds / 60, seconds % 60)

/**
 * The live view itself: a header, the dark stage with the stream and its state, the timeline of
 * the session's allowed duration, and the start/stop control. [stage] draws the stream.
 */
@Composable
internal fun DirectScreenContent(
    modifier: Modifier,
    state: RemoteMediaUiState,
    isPlaying: Boolean,
    title: String,
    showHeader: Boolean,
    showControls: Boolean,
    showVolume: Boolean,
    showTimeline: Boolean,
    isLoading: Boolean,
    isError: Boolean,
    onBack: () -> Unit,
    onPlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onVolume: (Float) -> Unit,
    onRetry: () -> Unit,
    onClose: () -> Unit,
    onFullscreen: () -> Unit,
    onSettings: () -> Unit,
    onCast: () -> Unit,
    stage: @Composable () -> Unit = {},
) {
    val tokens = LocalMascotTokens.current
    Column(modifier) {
        if (showHeader) {
            MascotTopBar(
                title = title,
                onBack = onBack,
                actions = {
                    IconButton(onClick = onFullscreen) {
                        Icon(Icons.Filled.Fullscreen, contentDescription = null, tint = tokens.textPrimary.toComposeColor())
                    }
                },
            )
        }
        Box(
            Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .aspectRatio(3f / 4f)
                .background(Color.Black, RoundedCornerShape(20.dp)),
            contentAlignment = Alignment.Center,
        ) {
            stage()
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (isLoading) CircularProgressIndicator(color = Color.White)
                Text(
                    stringResource(stateText(state.state, title == stringResource(R.string.direct_title_mirror))),
                    Modifier.padding(12.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
                if (isError) {
                    state.error?.let { Text(it, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall) }
                    OutlinedButton(onClick = onRetry) { Text(stringResource(R.string.recordings_retry), color = Color.White) }
                }
            }
        }
        if (showTimeline) {
            val elapsed = ((System.currentTimeMillis() - state.startedAtMillis) / 1000).coerceAtLeast(0)
            Slider(
                value = (elapsed.toFloat() / state.maxDurationSeconds.coerceAtLeast(1)).coerceIn(0f, 1f),
                onValueChange = { onSeek((it * state.maxDurationSeconds * 1000).toLong()) },
                enabled = false,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
        if (showVolume) {
            Slider(value = 1f, onValueChange = onVolume, modifier = Modifier.padding(horizontal = 16.dp))
        }
        if (showControls) {
            Row(
                Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Button(
                    onClick = onPlayPause,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = (if (isPlaying) tokens.danger else tokens.primary).toComposeColor(),
                        contentColor = tokens.onPrimary.toComposeColor(),
                    ),
                ) {
                    Text(
                        stringResource(
                            when {
                                isPlaying -> R.string.direct_stop
                                title == stringResource(R.string.direct_title_mirror) -> R.string.direct_start_mirror
                                else -> R.string.direct_start
                            },
                        ),
                    )
                }
            }
        }
    }
}

/** One control of the live view: an icon, a label and, when given, its current value. */
@Composable
internal fun DirectScreenChip(
    modifier: Modifier,
    icon: ImageVector,
    label: String,
    value: String,
    selected: Boolean?,
    enabled: Boolean,
    checked: Boolean,
    containerColor: Color,
    contentColor: Color,
    borderColor: Color,
    iconTint: Color,
    textColor: Color,
    isBadge: Boolean,
    onClick: () -> Unit,
) {
    val highlighted = selected == true || checked
    Surface(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(50),
        color = if (highlighted) iconTint.soft(0.16f) else containerColor,
        contentColor = contentColor,
        border = BorderStroke(1.dp, if (highlighted) iconTint else borderColor),
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, tint = if (enabled) iconTint else iconTint.copy(alpha = 0.4f), modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(label, color = if (enabled) textColor else textColor.copy(alpha = 0.5f), style = MaterialTheme.typography.labelLarge)
            if (value.isNotEmpty()) {
                Spacer(Modifier.width(6.dp))
                Text(value, color = textColor.copy(alpha = 0.7f), style = MaterialTheme.typography.labelMedium)
            }
            if (isBadge) {
                Spacer(Modifier.width(6.dp))
                Box(Modifier.size(8.dp).background(iconTint, CircleShape))
            }
        }
    }
}
