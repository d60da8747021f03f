// Stand-ins for org.webrtc.VideoTrack and org.webrtc.AudioTrack (stream-webrtc-android), whose
// sinks are attached in native code this host cannot load. Only the members RemoteMediaController
// calls; they come before the real library on the test class path only. They keep the sinks
// attached; the audio track can play silence to them as the phone's microphone would.
package org.webrtc

import java.nio.ByteBuffer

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

    /** Plays [frames] of 16-bit mono silence at 48 kHz to the attached sinks, as the device's microphone would. */
    fun play(frames: Int) {
        val data = ByteBuffer.allocateDirect(frames * 2)
        sinks.forEach { it.onData(data.duplicate(), 16, 48_000, 1, frames, System.currentTimeMillis()) }
    }
}
