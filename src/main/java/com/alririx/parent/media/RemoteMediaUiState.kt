/*
 * Holds an immutable snapshot of a remote media session for the UI: lifecycle state, timing, audio
 * channel statuses and recording, with defaults describing an idle session.
 */
package com.alririx.parent.media

data class RemoteMediaUiState(
    val state: RemoteMediaState = RemoteMediaState.IDLE,
    val sessionId: String? = null,
    val error: String? = null,
    val maxDurationSeconds: Int = 300,
    val startedAtMillis: Long = 0L,
    val micEnabled: Boolean = false,
    val mirror: Boolean = false,
    val mediaAudioEnabled: Boolean = false,
    val mediaAudioState: String = "off",
    val mediaAudioReason: String? = null,
    val micAudioEnabled: Boolean = false,
    val micAudioState: String = "off",
    val micAudioReason: String? = null,
    val mediaSupported: Boolean = true,
    val audioControlError: Boolean = false,
    val endReason: String? = null,
    val recording: RecordingUiState = RecordingUiState()
) {
    /**
     * True only for the four in-progress states; IDLE and any other state count as not running,
     * and the set is rebuilt on each read.
     */
    val running get() = state in setOf(
        RemoteMediaState.REQUESTING,
        RemoteMediaState.PENDING,
        RemoteMediaState.CONNECTING,
        RemoteMediaState.LIVE
    )
}
