// Stand-ins for org.webrtc.VideoTrack and org.webrtc.AudioTrack (stream-webrtc-android), whose
// sinks are attached in native code this host cannot load. Only the members RemoteMediaController
// calls; they come before the real library on the test class path only. They keep the sinks
// attached; the audio track plays to them what the phone's microphone hears (see PhoneCapture.kt).
package org.webrtc

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

class VideoTrack(nativeTrack: Long) : MediaStreamTrack(nativeTrack) {
    val sinks: MutableList<VideoSink> = java.util.concurrent.CopyOnWriteArrayList()

    fun addSink(sink: VideoSink) {
        sinks += sink
    }

    fun removeSink(sink: VideoSink) {
        sinks -= sink
    }
}

class AudioTrack(nativeTrack: Long) : MediaStreamTrack(nativeTrack) {
    val sinks: MutableList<AudioTrackSink> = java.util.concurrent.CopyOnWriteArrayList()

    fun addSink(sink: AudioTrackSink) {
        sinks += sink
    }

    fun removeSink(sink: AudioTrackSink) {
        sinks -= sink
    }

    private var played = 0L

    /** Plays the next [frames] of a quiet 440 Hz tone, 16-bit mono at 48 kHz, to the attached sinks, as the device's microphone would. */
    fun play(frames: Int) {
        val data = ByteBuffer.allocateDirect(frames * 2).order(ByteOrder.LITTLE_ENDIAN)
        repeat(frames) { data.putShort((sin(2 * PI * 440 * played++ / 48_000) * 2_000).toInt().toShort()) }
        data.flip()
        sinks.forEach { it.onData(data.duplicate(), 16, 48_000, 1, frames, System.currentTimeMillis()) }
    }
}
