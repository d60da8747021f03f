package com.alririx.parent.ui

import com.alririx.parent.shared.model.RemoteRecording

/** Recordings state: loading, load error, the loaded list, the filter and playback. */
data class RecordingsUiState(
    val loading: Boolean = false,
    val loadError: Boolean = false,
    val recordings: List<RemoteRecording> = emptyList(),
    val filter: String = "",
    /** The recording currently being downloaded, if any. */
    val downloadingId: String? = null,
    /** The recording being played back, if any. */
    val playback: RecordingPlayback? = null,
    val playbackError: Boolean = false,
)
