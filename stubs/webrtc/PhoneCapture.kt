// The child's phone capturing for the PeerConnection stand-in (stream-webrtc-android has no such
// class: on a device the native engine receives what the phone captures). While the link is
// connected it streams on its own, at a steady rate, until the link closes: every 10 ms a packet of
// its microphone's samples on the audio track while the microphone is on, and every 50 ms a plain
// frame (a solid 320x240 I420 image) on the video track when the stream has one.
package org.webrtc

import java.nio.ByteBuffer

internal class PhoneCapture(private val video: VideoTrack?, private val audio: AudioTrack, microphone: Boolean) {
    @Volatile var microphone = microphone
    @Volatile private var running = true
    private val picture = JavaI420Buffer.wrap(
        WIDTH, HEIGHT, plane(WIDTH * HEIGHT, 0x60), WIDTH,
        plane(WIDTH * HEIGHT / 4, 0x50), WIDTH / 2, plane(WIDTH * HEIGHT / 4, 0xA0), WIDTH / 2, null,
    )
    private val thread = Thread(::run, "child-phone-capture").apply { isDaemon = true }

    fun start() = thread.start()

    fun stop() {
        running = false
    }

    private fun run() {
        val startedAt = System.nanoTime()
        var ticks = 0L
        while (running) {
            if (microphone) audio.play(SAMPLE_RATE / 100)
            if (video != null && ticks % FRAME_TICKS == 0L) {
                picture.retain()
                val frame = VideoFrame(picture, 0, System.nanoTime())
                video.sinks.forEach { it.onFrame(frame) }
                frame.release()
            }
            ticks++
            val sleepMs = (startedAt + ticks * TICK_NS - System.nanoTime()) / 1_000_000
            if (sleepMs > 0) Thread.sleep(sleepMs)
        }
    }

    private fun plane(size: Int, value: Int): ByteBuffer =
        ByteBuffer.allocateDirect(size).apply { repeat(size) { put(value.toByte()) }; flip() }

    private companion object {
        const val WIDTH = 320
        const val HEIGHT = 240
        const val SAMPLE_RATE = 48_000
        const val TICK_NS = 10_000_000L
        const val FRAME_TICKS = 5L
    }
}
