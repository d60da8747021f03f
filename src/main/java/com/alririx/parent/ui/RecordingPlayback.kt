package com.alririx.parent.ui

import com.alririx.parent.shared.model.RemoteRecording

/** A recording paired with the path of its media. */
data class RecordingPlayback(
  val recording: RemoteRecording,
  val filePath: String
)
