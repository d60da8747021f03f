/*
 * Combines encoded video and audio samples into one MPEG-4 file, holding samples in bounded queues
 * until the expected track formats arrive. The format setters start the muxer once every enabled
 * track has a format. Starting adds the tracks, starts the muxer and drains the queues, and later
 * writes go straight through. stop() may start with whatever formats exist, then finalizes and
 * releases, after which writes and format changes are ignored. All public methods synchronize on
 * the instance.
 */
package com.alririx.parent.media.recording

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer
import java.util.ArrayDeque

/** Muxer of a recording's separate tracks. */
class RecordingMuxer(path: String, private val withVideo: Boolean, private val withAudio: Boolean) {
    private val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    private var videoFormat: MediaFormat? = null
    private var audioFormat: MediaFormat? = null
    private var videoTrack = -1
    private var audioTrack = -1
    private var started = false
    private var released = false
    private var wroteSamples = false
    private var finalized = false
    private var wroteVideo = false
    private var wroteAudio = false
    /**
     * Latest sample end, estimated as the timestamp plus a fixed frame length per track, since
     * BufferInfo carries no duration; queued and dropped samples count too.
     */
    private var maxEndUs = 0L
    private val pendingVideo = ArrayDeque<Sample>()
    private val pendingAudio = ArrayDeque<Sample>()

    @Synchronized fun setVideoFormat(format: MediaFormat) { if (!released && videoFormat == null) { videoFormat = format; maybeStart() } }
    @Synchronized fun setAudioFormat(format: MediaFormat) { if (!released && audioFormat == null) { audioFormat = format; maybeStart() } }
    @Synchronized fun writeVideo(buffer: ByteBuffer, info: MediaCodec.BufferInfo) = write(buffer, info, true, VIDEO_FRAME_US)
    @Synchronized fun writeAudio(buffer: ByteBuffer, info: MediaCodec.BufferInfo) = write(buffer, info, false, AUDIO_FRAME_US)

    @Synchronized fun stop(): Boolean {
        if (released) return finalized
        if (!started) forceStart()
        // The muxer is stopped only when something was written; otherwise the file is reported as
        // not finalized.
        finalized = started && wroteSamples && runCatching { muxer.stop() }.isSuccess
        runCatching { muxer.release() }
        released = true
        return finalized && wroteSamples
    }

    @Synchronized fun durationMs(): Int = (maxEndUs / 1_000L).toInt().coerceAtLeast(0)
    @Synchronized fun hasSamples(): Boolean = wroteSamples
    @Synchronized fun hasVideoSamples(): Boolean = wroteVideo
    @Synchronized fun hasAudioSamples(): Boolean = wroteAudio

    private fun write(buffer: ByteBuffer, info: MediaCodec.BufferInfo, isVideo: Boolean, fallback: Long) {
        if (released || info.size <= 0 || info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) return
        // For example, a video sample at 2,000,000 µs gives an end of 2,033,333 µs.
        maxEndUs = maxOf(maxEndUs, info.presentationTimeUs + fallback)
        if (started) writeLive(isVideo, buffer, info)
        else {
            val queue = if (isVideo) pendingVideo else pendingAudio
            // Drops the oldest sample once 300 are queued, keeping memory bounded while formats
            // are awaited.
            if (queue.size >= MAX_PENDING) queue.removeFirst()
            // Copied into an owned array so the queued sample does not depend on the caller's
            // buffer staying unchanged.
            queue.addLast(Sample(buffer.copy(info), info.presentationTimeUs, info.flags))
        }
    }

    private fun writeLive(isVideo: Boolean, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        val track = if (isVideo) videoTrack else audioTrack
        if (track < 0) return
        if (runCatching { muxer.writeSampleData(track, buffer, info) }.isSuccess) {
            wroteSamples = true
            if (isVideo) wroteVideo = true else wroteAudio = true
        }
    }

    private fun maybeStart() {
        // Tracks not enabled in the constructor need no format, so an audio-only recording starts
        // as soon as the audio format is set.
        if (!started && !released && (!withVideo || videoFormat != null) && (!withAudio || audioFormat != null)) startTracks()
    }

    private fun forceStart() {
        // Used at stop, so a recording whose second format never arrived is still written with the
        // track it has.
        if (!started && !released && (videoFormat != null || audioFormat != null)) startTracks()
    }

    private fun startTracks() {
        if (started) return
        videoFormat?.let { videoTrack = muxer.addTrack(it) }
        audioFormat?.let { audioTrack = muxer.addTrack(it) }
        if (videoTrack < 0 && audioTrack < 0) return
        val result = runCatching { muxer.start() }
        if (result.isSuccess) {
            started = true
            flush(pendingVideo, videoTrack); flush(pendingAudio, audioTrack)
        }
        // A failed start releases the muxer for good, so later writes are ignored and stop returns
        // false.
        if (result.isFailure) { runCatching { muxer.release() }; released = true }
    }

    private fun flush(queue: ArrayDeque<Sample>, track: Int) {
        // Video is drained before audio, so queued samples are written per track rather than
        // interleaved by timestamp.
        while (queue.isNotEmpty() && started) writeNow(track, queue.removeFirst())
    }

    private fun writeNow(track: Int, sample: Sample) {
        if (track < 0) return
        val info = MediaCodec.BufferInfo().apply { set(0, sample.data.size, sample.ptsUs, sample.flags) }
        if (runCatching { muxer.writeSampleData(track, ByteBuffer.wrap(sample.data), info) }.isSuccess) {
            wroteSamples = true
            // Any index other than videoTrack is counted as audio.
            if (track == videoTrack) wroteVideo = true else wroteAudio = true
        }
    }

    /**
     * Reads only the range from offset to offset plus size through a duplicate, leaving the
     * caller's position and limit untouched.
     */
    private fun ByteBuffer.copy(info: MediaCodec.BufferInfo): ByteArray = ByteArray(info.size).also { val p = duplicate(); p.position(info.offset); p.limit(info.offset + info.size); p.get(it) }
    private data class Sample(val data: ByteArray, val ptsUs: Long, val flags: Int)
    companion object { private const val MAX_PENDING = 300; private const val VIDEO_FRAME_US = 1_000_000L / 30; private const val AUDIO_FRAME_US = 20_000L }
}
