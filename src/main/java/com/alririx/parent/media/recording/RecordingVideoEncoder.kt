package com.alririx.parent.media.recording

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

/**
 * Encodes the frames of the remote video track to H.264 for [RecordingMuxer]. The encoder is set up
 * at the first frame, whose size it takes; frames arriving before start() or after stop() are
 * dropped. A codec failure is kept in [failure] and reported once through onError.
 */
class RecordingVideoEncoder(
    private val muxer: RecordingMuxer,
    private val onError: (Throwable) -> Unit,
    private val videoBitRate: Int,
) {
    private val lock = Any()
    private var codec: MediaCodec? = null
    private var running = false
    private var firstFrameNs = -1L
    private val info = MediaCodec.BufferInfo()

    @Volatile var failure: Throwable? = null
        private set

    /** Where the remote track delivers its frames while recording. */
    val sink: VideoSink = VideoSink { frame -> encode(frame) }

    fun start() = synchronized(lock) { running = true }

    fun stop() = synchronized(lock) {
        running = false
        val encoder = codec ?: return@synchronized
        codec = null
        runCatching {
            val index = encoder.dequeueInputBuffer(TIMEOUT_US)
            if (index >= 0) encoder.queueInputBuffer(index, 0, 0, lastPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            drain(encoder, untilEnd = true)
        }
        runCatching { encoder.stop() }
        runCatching { encoder.release() }
    }

    private var lastPtsUs = 0L

    private fun encode(frame: VideoFrame) = synchronized(lock) {
        if (!running || failure != null) return@synchronized
        try {
            val i420 = frame.buffer.toI420() ?: return@synchronized
            try {
                val encoder = codec ?: open(i420.width, i420.height)
                val index = encoder.dequeueInputBuffer(TIMEOUT_US)
                if (index >= 0) {
                    val input = encoder.getInputBuffer(index) ?: error("Buffer vidéo indisponible")
                    input.clear()
                    // Planar YUV 4:2:0: the three planes one after the other, without stride padding.
                    copyPlane(i420.dataY, i420.strideY, i420.width, i420.height, input)
                    copyPlane(i420.dataU, i420.strideU, (i420.width + 1) / 2, (i420.height + 1) / 2, input)
                    copyPlane(i420.dataV, i420.strideV, (i420.width + 1) / 2, (i420.height + 1) / 2, input)
                    if (firstFrameNs < 0) firstFrameNs = frame.timestampNs
                    lastPtsUs = (frame.timestampNs - firstFrameNs) / 1_000
                    encoder.queueInputBuffer(index, 0, input.position(), lastPtsUs, 0)
                }
                drain(encoder, untilEnd = false)
            } finally {
                i420.release()
            }
        } catch (error: Throwable) {
            failure = error
            running = false
            onError(error)
        }
    }

    private fun open(width: Int, height: Int): MediaCodec {
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
            setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate)
            setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2)
        }
        return MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC).also {
            it.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            it.start()
            codec = it
        }
    }

    private fun drain(encoder: MediaCodec, untilEnd: Boolean) {
        var spins = 0
        while (spins < MAX_DRAIN_SPINS) {
            val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
            when {
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> muxer.setVideoFormat(encoder.outputFormat)
                index >= 0 -> {
                    encoder.getOutputBuffer(index)?.let { muxer.writeVideo(it, info) }
                    encoder.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
                !untilEnd -> return
                else -> spins++
            }
        }
    }

    private fun copyPlane(plane: java.nio.ByteBuffer, stride: Int, width: Int, height: Int, out: java.nio.ByteBuffer) {
        val source = plane.duplicate()
        for (row in 0 until height) {
            source.limit(row * stride + width).position(row * stride)
            out.put(source)
            source.limit(source.capacity())
        }
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
        const val FRAME_RATE = 30
        const val MAX_DRAIN_SPINS = 50
    }
}
