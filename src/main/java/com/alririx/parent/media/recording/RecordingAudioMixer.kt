/*
 * Mixes microphone packets from WebRTC and raw media PCM into interleaved 48 kHz stereo for the
 * encoder. Each push turns its input into mono floats, resamples them under the shared lock and
 * appends every sample twice, as left and right, to that source's ring queue. pull, called from
 * the encoder thread, drains both queues, sums them with clipping and pads with silence when a
 * source falls short. Each queue holds two seconds of output; when a queue is full its oldest
 * frame is dropped, so writers never wait for the reader.
 */
package com.alririx.parent.media.recording

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

class RecordingAudioMixer(
    private val outputSampleRate: Int = RecordingAudioEncoder.SAMPLE_RATE,
    private val outputChannels: Int = RecordingAudioEncoder.CHANNELS
) {
    /**
     * Guards the queues, scratch buffers, resampler state and packet counters, because pushes and
     * pull come from different threads.
     */
    private val lock = Object()
    private val micQueue = ShortQueue(MAX_QUEUED_SHORTS)
    private val mediaQueue = ShortQueue(MAX_QUEUED_SHORTS)
    private val micBuffer = ShortArray(MAX_QUEUED_SHORTS)
    private val mediaBuffer = ShortArray(MAX_QUEUED_SHORTS)
    /**
     * Fractional read position into the next packet, counted in input samples. A negative value
     * places the first output between the previous packet's last sample and the new first one.
     */
    private var micPosition = 0.0
    private var mediaPosition = 0.0
    private var micPrevious = 0f
    private var mediaPrevious = 0f
    private var micPackets = 0L
    private var mediaPackets = 0L

    fun pushWebRtcAudio(
        buffer: ByteBuffer,
        bitsPerSample: Int,
        sampleRate: Int,
        channels: Int,
        frames: Int,
        timestampMs: Long
    ) {
        // Only 16-bit PCM is accepted; other formats and empty packets are dropped.
        if (bitsPerSample != 16 || sampleRate <= 0 || channels <= 0 || frames <= 0) return
        // Uses a duplicate so the caller's position and order stay untouched, and rewinds it so
        // reading starts at the buffer's beginning.
        val duplicate = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)
        duplicate.rewind()
        val view = duplicate.asShortBuffer()
        // Caps the frame count at what the buffer actually holds.
        val usableFrames = minOf(frames, view.remaining() / channels)
        if (usableFrames <= 0) return
        val mono = FloatArray(usableFrames)
        for (frame in 0 until usableFrames) {
            var sum = 0f
            for (channel in 0 until channels) {
                sum += view.get(frame * channels + channel).toFloat()
            }
            // Averages the channels and scales to about −1..1; for example, stereo 16384 and
            // −16384 give 0.
            mono[frame] = sum / channels / 32768f
        }
        synchronized(lock) {
            micPackets += 1
            resampleLocked(mono, sampleRate, isMic = true)
        }
    }

    fun pushMediaAudio(bytes: ByteArray) {
        if (bytes.size < 2) return
        // Media bytes are read as mono 16-bit little-endian samples at MEDIA_SAMPLE_RATE.
        val view = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        if (!view.hasRemaining()) return
        val mono = FloatArray(view.remaining())
        for (index in mono.indices) {
            mono[index] = view.get(index).toFloat() / 32768f
        }
        synchronized(lock) {
            mediaPackets += 1
            resampleLocked(mono, MEDIA_SAMPLE_RATE, isMic = false)
        }
    }

    fun pull(out: ShortArray, frames: Int) {
        // For a 960-frame stereo request this is 1920 shorts, unless out is smaller.
        val required = minOf(frames * outputChannels, out.size)
        synchronized(lock) {
            for (index in 0 until required) {
                out[index] = 0
            }
            val micRead = micQueue.read(micBuffer, required)
            val mediaRead = mediaQueue.read(mediaBuffer, required)
            // Past the shorter source's end only the other one counts, and anything beyond both
            // stays zero from the clearing above.
            val samples = maxOf(micRead, mediaRead)
            for (index in 0 until samples) {
                val mixed = (if (index < micRead) micBuffer[index].toInt() else 0) +
                    (if (index < mediaRead) mediaBuffer[index].toInt() else 0)
                // Clipping example: 30000 + 10000 = 40000 becomes 32767.
                out[index] = when {
                    mixed > Short.MAX_VALUE -> Short.MAX_VALUE
                    mixed < Short.MIN_VALUE -> Short.MIN_VALUE
                    else -> mixed.toShort()
                }
            }
        }
    }

    fun packetCounts(): Pair<Long, Long> = synchronized(lock) { micPackets to mediaPackets }

    private fun resampleLocked(input: FloatArray, inputSampleRate: Int, isMic: Boolean) {
        if (input.isEmpty() || inputSampleRate <= 0) return
        val queue = if (isMic) micQueue else mediaQueue
        if (inputSampleRate == outputSampleRate) {
            input.forEach { sample -> appendStereo(queue, sample) }
            val last = input.last()
            if (isMic) micPrevious = last else mediaPrevious = last
            return
        }
        // Linear interpolation; position and last sample carry over between packets
        val step = inputSampleRate.toDouble() / outputSampleRate.toDouble()
        var position = if (isMic) micPosition else mediaPosition
        val previous = if (isMic) micPrevious else mediaPrevious
        while (position < input.size - 1) {
            val left = kotlin.math.floor(position).toInt()
            val fraction = (position - left).toFloat()
            val first = if (left < 0) previous else input[left]
            val second = if (left + 1 < input.size) input[left + 1] else input.last()
            appendStereo(queue, first + (second - first) * fraction)
            position += step
        }
        val nextPosition = position - input.size
        if (isMic) {
            micPosition = nextPosition
            micPrevious = input.last()
        } else {
            mediaPosition = nextPosition
            mediaPrevious = input.last()
        }
    }

    private fun appendStereo(queue: ShortQueue, sample: Float) {
        // Clamps to −1..1, then scales by 32767 and rounds; for example, 0.5 becomes 16384.
        val intSample = (sample.coerceIn(-1f, 1f) * Short.MAX_VALUE).roundToInt().toShort()
        queue.write(intSample, intSample)
    }

    /**
     * Fixed-size circular buffer of shorts, where head indexes the oldest element and size counts
     * the stored ones.
     */
    private class ShortQueue(capacity: Int) {
        private val data = ShortArray(capacity)
        private var head = 0
        private var size = 0

        fun write(first: Short, second: Short) {
            // When the queue is full, the oldest pair, one stereo frame, is discarded to make
            // room.
            if (size + 2 > data.size) drop(2)
            val writeIndex = (head + size) % data.size
            data[writeIndex] = first
            data[(writeIndex + 1) % data.size] = second
            size += 2
        }

        fun read(out: ShortArray, requested: Int): Int {
            val count = minOf(size, requested)
            for (index in 0 until count) {
                out[index] = data[(head + index) % data.size]
            }
            head = (head + count) % data.size
            size -= count
            if (size == 0) head = 0
            return count
        }

        fun drop(requested: Int) {
            val count = minOf(size, requested)
            head = (head + count) % data.size
            size -= count
            if (size == 0) head = 0
        }
    }

    companion object {
        const val MEDIA_SAMPLE_RATE = 24_000
        /**
         * 48,000 × 2 channels × 2 = 192,000 shorts, which is two seconds of 48 kHz stereo.
         */
        private const val MAX_QUEUED_SHORTS = RecordingAudioEncoder.SAMPLE_RATE * RecordingAudioEncoder.CHANNELS * 2
    }
}
