/*
 * Captures the nineteen arguments of one DirectScreenContent call (the RemoteMediaUiState, title,
 * display flags and nine event callbacks) so the call can be handed around as a @Composable () ->
 * Unit slot and rendered by invoking it.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.alririx.parent.media.RemoteMediaUiState

internal class DirectScreenContentSlot (
    private val modifier: Modifier,
    private val state: RemoteMediaUiState,
    private val isPlaying: Boolean,
    private val title: String,
    private val showHeader: Boolean,
    private val showControls: Boolean,
    private val showVolume: Boolean,
    private val showTimeline: Boolean,
    private val isLoading: Boolean,
    private val isError: Boolean,
    private val onBack: () -> Unit,
    private val onPlayPause: () -> Unit,
    private val onSeek: (Long) -> Unit,
    private val onVolume: (Float) -> Unit,
    private val onRetry: () -> Unit,
    private val onClose: () -> Unit,
    private val onFullscreen: () -> Unit,
    private val onSettings: () -> Unit,
    private val onCast: () -> Unit
) : @Composable () -> Unit {
  @Composable
  override operator fun invoke() {
    // The fields are read-only, so changing a flag or swapping the state object needs a new
    // instance; callbacks such as onSeek and onVolume are passed through as given.
    DirectScreenContent(modifier = modifier, state = state, isPlaying = isPlaying, title = title, showHeader = showHeader, showControls = showControls, showVolume = showVolume, showTimeline = showTimeline, isLoading = isLoading, isError = isError, onBack = onBack, onPlayPause = onPlayPause, onSeek = onSeek, onVolume = onVolume, onRetry = onRetry, onClose = onClose, onFullscreen = onFullscreen, onSettings = onSettings, onCast = onCast)
  }
}
