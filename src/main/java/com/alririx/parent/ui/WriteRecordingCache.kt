package com.alririx.parent.ui

import com.alririx.parent.shared.model.RemoteRecording
import java.io.File

// Writes to a temporary file first, then swaps it in place of the target
internal fun writeRecordingCache(
    directory: File,
    recording: RemoteRecording,
    bytes: ByteArray,
    target: File
) {
    val temporary = File(directory, "${recording.id}.part")
    temporary.writeBytes(bytes)
    // An undeletable target aborts with IllegalStateException.
    if (target.exists() && !target.delete()) {
        temporary.delete()
        check(false) { "Impossible de remplacer le cache de l'extrait." }
    }
    // If the rename fails, the bytes are written straight to the target instead.
    if (!temporary.renameTo(target)) {
        target.writeBytes(bytes)
        temporary.delete()
    }
}
