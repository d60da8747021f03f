/*
 * Immutable snapshot of a recording's progress, error and retry state, with defaults describing an
 * idle recorder and a flag derived from the phase.
 */
package com.alririx.parent.media

data class RecordingUiState(
    val phase: RecordingPhase = RecordingPhase.IDLE,
    val elapsedSeconds: Int = 0,
    val sizeBytes: Long = 0,
    val error: RecordingError? = null,
    val retryable: Boolean = false,
    val recordingId: String? = null,
    /** True when a limit was reached. */
    val limitReached: Boolean = false,
) {
    /**
     * True only for STARTING, RECORDING, FINALIZING and UPLOADING; any other phase, including the
     * default IDLE, gives false.
     */
    val active: Boolean
        get() = phase == RecordingPhase.STARTING ||
            phase == RecordingPhase.RECORDING ||
            phase == RecordingPhase.FINALIZING ||
            phase == RecordingPhase.UPLOADING
}
