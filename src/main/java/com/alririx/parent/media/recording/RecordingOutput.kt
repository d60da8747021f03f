/*
 * Summary of a finished recording: its length, file size and which tracks it holds.
 */
package com.alririx.parent.media.recording

data class RecordingOutput(val durationMs: Int, val sizeBytes: Long, val hasVideo: Boolean, val hasAudio: Boolean)
