package com.alririx.parent.media

import android.content.Context
import com.alririx.parent.media.recording.RemoteRecordingEngine
import com.alririx.parent.shared.api.ApiException
import com.alririx.parent.shared.api.ParentApi
import com.alririx.parent.shared.api.RemoteSessionCreateRequest
import com.alririx.parent.shared.model.RemoteIceCandidate
import com.alririx.parent.shared.model.RemoteIceServer
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * One live view of a child's phone (camera, screen mirror or microphone) over WebRTC. The parent
 * makes the offer; the server relays it to the device, whose answer and ICE candidates come back by
 * polling the session. Controls go to the device through the server; the stream can be recorded
 * here and the recording is uploaded to the server when it stops. Owned by one screen, which calls
 * [release] when it leaves.
 */
class RemoteMediaController(private val context: Context, private val api: ParentApi) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val _state = MutableStateFlow(RemoteMediaUiState())
    val state: StateFlow<RemoteMediaUiState> = _state.asStateFlow()
    private val _remoteVideo = MutableStateFlow<VideoTrack?>(null)
    /** The device's video, for the renderer; null until the stream arrives. */
    val remoteVideo: StateFlow<VideoTrack?> = _remoteVideo.asStateFlow()

    /** The GL context the renderer shares with the decoder. */
    val eglBase: EglBase by lazy { EglBase.create() }

    private var factory: PeerConnectionFactory? = null
    private var peer: PeerConnection? = null
    private var remoteAudio: AudioTrack? = null
    private var session: Job? = null
    private var type = "camera"
    private val pendingIce = mutableListOf<IceCandidate>()
    private var engine: RemoteRecordingEngine? = null
    private var recordingTicker: Job? = null

    // ──────── Session ────────

    fun start(childId: String, deviceId: String, type: String) {
        if (_state.value.running) return
        this.type = type
        _state.value = RemoteMediaUiState(state = RemoteMediaState.REQUESTING, mirror = type == "mirror")
        session = scope.launch {
            try {
                val pc = openPeer(emptyList())
                val offer = pc.createOffer(receive(type))
                pc.setLocal(offer)
                val created = api.createRemoteSession(
                    childId, deviceId,
                    RemoteSessionCreateRequest(
                        type = type,
                        maxDurationSeconds = MAX_DURATION_SECONDS,
                        audioMode = if (type == "mirror") "none" else "device",
                        offerSdp = offer.description,
                    ),
                )
                val id = created.session.id
                _state.update {
                    it.copy(state = RemoteMediaState.PENDING, sessionId = id, maxDurationSeconds = created.session.maxDurationSeconds)
                }
                flushIce(id)
                val deadline = System.currentTimeMillis() + CONSENT_TIMEOUT_MS
                var detail = api.remoteSession(id)
                while (detail.answerSdp == null && detail.session.status != "ended") {
                    if (System.currentTimeMillis() > deadline) {
                        runCatching { api.endRemoteSession(id) }
                        finish(RemoteMediaState.CONSENT_TIMEOUT, "consent_timeout")
                        return@launch
                    }
                    delay(POLL_MS)
                    detail = api.remoteSession(id)
                }
                if (detail.session.status == "ended") {
                    ended(detail.session.endReason)
                    return@launch
                }
                _state.update { it.copy(state = RemoteMediaState.CONNECTING) }
                pc.setRemote(SessionDescription(SessionDescription.Type.ANSWER, detail.answerSdp))
                var known = 0
                while (isActive) {
                    detail.deviceIceCandidates.drop(known).forEach { it.toWebRtc()?.let(pc::addIceCandidate) }
                    known = detail.deviceIceCandidates.size
                    if (detail.session.status == "ended") {
                        ended(detail.session.endReason)
                        break
                    }
                    delay(POLL_MS)
                    detail = api.remoteSession(id)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                fail(error.message ?: error.toString())
            }
        }
    }

    /** Ends the live view: a running recording is saved first, then the session is closed on the server. */
    fun stop() {
        val id = _state.value.sessionId
        scope.launch {
            if (_state.value.recording.phase == RecordingPhase.RECORDING) stopRecordingNow()
            session?.cancel()
            if (id != null) runCatching { api.endRemoteSession(id) }
            finish(RemoteMediaState.ENDED, "parent")
        }
    }

    /** Frees the connection when the screen leaves; a session still running is ended on the server. */
    fun release() {
        val id = _state.value.sessionId.takeIf { _state.value.running }
        engine?.let { runCatching { it.stop() } }
        engine = null
        scope.cancel()
        closePeer()
        if (id != null) CoroutineScope(Dispatchers.IO).launch { runCatching { api.endRemoteSession(id) } }
    }

    // ──────── Controls ────────

    fun switchCamera() = control("switch_camera") { _ -> }

    /** Turns the device's microphone on or off for the parent to hear. */
    fun setMic(enabled: Boolean) = control(if (enabled) "mic_on" else "mic_off") { ack ->
        _state.update {
            it.copy(micEnabled = ack.applied && ack.state == "on", micAudioEnabled = ack.applied && ack.state == "on",
                micAudioState = ack.state, micAudioReason = ack.reason)
        }
    }

    /** Turns the sound of what plays on the device on or off (screen mirror). */
    fun setMediaAudio(enabled: Boolean) = control(if (enabled) "media_audio_on" else "media_audio_off") { ack ->
        _state.update {
            it.copy(mediaAudioEnabled = ack.applied && ack.state == "on", mediaAudioState = ack.state, mediaAudioReason = ack.reason)
        }
    }

    /** Mirrors the picture on this screen only. */
    fun setMirror(mirror: Boolean) = _state.update { it.copy(mirror = mirror) }

    private fun control(action: String, applied: (com.alririx.parent.shared.api.RemoteControlAckDto) -> Unit) {
        val id = _state.value.sessionId ?: return
        if (_state.value.state != RemoteMediaState.LIVE) return
        _state.update { it.copy(audioControlError = false) }
        scope.launch {
            try {
                applied(api.remoteControl(id, action))
            } catch (error: Exception) {
                _state.update { it.copy(audioControlError = true) }
            }
        }
    }

    // ──────── Recording ────────

    fun startRecording() {
        val current = _state.value
        if (current.recording.active) return
        if (current.state != RemoteMediaState.LIVE) {
            _state.update { it.copy(recording = RecordingUiState(phase = RecordingPhase.ERROR, error = RecordingError.NOT_LIVE)) }
            return
        }
        _state.update { it.copy(recording = RecordingUiState(phase = RecordingPhase.STARTING)) }
        scope.launch {
            val withVideo = type != "mic"
            val recorder = try {
                withContext(Dispatchers.IO) {
                    val file = File(RemoteRecordingEngine.outputDirectory(context), "${current.sessionId}-${System.currentTimeMillis()}.mp4")
                    RemoteRecordingEngine(context, file, withVideo = withVideo, withAudio = true).also { it.start() }
                }
            } catch (error: Exception) {
                _state.update { it.copy(recording = RecordingUiState(phase = RecordingPhase.ERROR, error = RecordingError.START, retryable = true)) }
                return@launch
            }
            engine = recorder
            _remoteVideo.value?.addSink(recorder.videoSink)
            remoteAudio?.addSink(recorder.audioSink)
            _state.update { it.copy(recording = RecordingUiState(phase = RecordingPhase.RECORDING)) }
            val startedAt = System.currentTimeMillis()
            recordingTicker = scope.launch {
                while (isActive) {
                    delay(TICK_MS)
                    val elapsed = ((System.currentTimeMillis() - startedAt) / 1000).toInt()
                    _state.update { it.copy(recording = it.recording.copy(elapsedSeconds = elapsed, sizeBytes = recorder.outputFile.length())) }
                    if (elapsed >= _state.value.maxDurationSeconds) {
                        _state.update { it.copy(recording = it.recording.copy(limitReached = true)) }
                        stopRecordingNow()
                    }
                }
            }
        }
    }

    fun stopRecording() {
        scope.launch { stopRecordingNow() }
    }

    /** Finalizes the file and uploads it; the recording then shows as saved, with its id on the server. */
    private suspend fun stopRecordingNow() = withContext(NonCancellable) {
        val recorder = engine ?: return@withContext
        engine = null
        recordingTicker?.cancel()
        _remoteVideo.value?.removeSink(recorder.videoSink)
        remoteAudio?.removeSink(recorder.audioSink)
        _state.update { it.copy(recording = it.recording.copy(phase = RecordingPhase.FINALIZING)) }
        val output = withContext(Dispatchers.IO) { runCatching { recorder.stop() }.getOrNull() }
        if (output == null) {
            recorder.outputFile.delete()
            _state.update { it.copy(recording = it.recording.copy(phase = RecordingPhase.ERROR, error = RecordingError.ENCODE)) }
            return@withContext
        }
        _state.update { it.copy(recording = it.recording.copy(phase = RecordingPhase.UPLOADING, sizeBytes = output.sizeBytes)) }
        try {
            val bytes = withContext(Dispatchers.IO) { recorder.outputFile.readBytes() }
            val saved = api.uploadRecording(
                _state.value.sessionId.orEmpty(), bytes,
                kind = if (output.hasVideo) "video" else "audio",
                mimeType = if (output.hasVideo) "video/mp4" else "audio/mp4",
                durationMs = output.durationMs,
            )
            recorder.outputFile.delete()
            _state.update { it.copy(recording = it.recording.copy(phase = RecordingPhase.SAVED, recordingId = saved.id)) }
        } catch (error: Exception) {
            val reason = when ((error as? ApiException)?.statusCode) {
                413 -> RecordingError.TOO_LARGE
                403 -> RecordingError.FORBIDDEN
                else -> RecordingError.UPLOAD
            }
            _state.update { it.copy(recording = it.recording.copy(phase = RecordingPhase.ERROR, error = reason, retryable = reason == RecordingError.UPLOAD)) }
        }
    }

    // ──────── WebRTC ────────

    private fun openPeer(servers: List<RemoteIceServer>): PeerConnection {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
        val made = PeerConnectionFactory.builder().createPeerConnectionFactory()
        factory = made
        val config = PeerConnection.RTCConfiguration(
            servers.map { server ->
                PeerConnection.IceServer.builder(server.urls)
                    .setUsername(server.username.orEmpty())
                    .setPassword(server.credential.orEmpty())
                    .createIceServer()
            },
        )
        return checkNotNull(made.createPeerConnection(config, observer)) { "Connexion WebRTC impossible" }.also { peer = it }
    }

    private fun closePeer() {
        peer?.let { runCatching { it.close() }; runCatching { it.dispose() } }
        peer = null
        factory?.let { runCatching { it.dispose() } }
        factory = null
        _remoteVideo.value = null
        remoteAudio = null
    }

    private fun receive(type: String) = MediaConstraints().apply {
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", (type != "mic").toString()))
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
    }

    private val observer = object : PeerConnection.Observer {
        override fun onSignalingChange(state: PeerConnection.SignalingState?) = Unit
        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
            when (state) {
                PeerConnection.IceConnectionState.CONNECTED, PeerConnection.IceConnectionState.COMPLETED -> _state.update {
                    if (it.state == RemoteMediaState.CONNECTING) it.copy(state = RemoteMediaState.LIVE, startedAtMillis = System.currentTimeMillis()) else it
                }
                PeerConnection.IceConnectionState.FAILED -> scope.launch { fail("ICE") }
                else -> Unit
            }
        }
        override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) = Unit
        override fun onIceCandidate(candidate: IceCandidate) {
            scope.launch {
                synchronized(pendingIce) { pendingIce += candidate }
                _state.value.sessionId?.let { flushIce(it) }
            }
        }
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) = Unit
        override fun onAddStream(stream: MediaStream) {
            _remoteVideo.value = stream.videoTracks.firstOrNull()
            remoteAudio = stream.audioTracks.firstOrNull()
        }
        override fun onRemoveStream(stream: MediaStream?) = Unit
        override fun onDataChannel(channel: DataChannel?) = Unit
        override fun onRenegotiationNeeded() = Unit
    }

    private suspend fun flushIce(sessionId: String) {
        val batch = synchronized(pendingIce) { pendingIce.toList().also { pendingIce.clear() } }
        batch.forEach { runCatching { api.addRemoteIceCandidate(sessionId, RemoteIceCandidate(it.sdp, it.sdpMid, it.sdpMLineIndex)) } }
    }

    private fun RemoteIceCandidate.toWebRtc(): IceCandidate? =
        candidate?.let { IceCandidate(sdpMid.orEmpty(), sdpMLineIndex ?: 0, it) }

    private suspend fun PeerConnection.createOffer(constraints: MediaConstraints): SessionDescription =
        suspendCancellableCoroutine { done ->
            createOffer(object : SdpCallback() {
                override fun onCreateSuccess(description: SessionDescription) = done.resume(description)
                override fun onCreateFailure(error: String?) = done.resumeWithException(IllegalStateException(error))
            }, constraints)
        }

    private suspend fun PeerConnection.setLocal(description: SessionDescription) = suspendCancellableCoroutine { done ->
        setLocalDescription(object : SdpCallback() {
            override fun onSetSuccess() = done.resume(Unit)
            override fun onSetFailure(error: String?) = done.resumeWithException(IllegalStateException(error))
        }, description)
    }

    private suspend fun PeerConnection.setRemote(description: SessionDescription) = suspendCancellableCoroutine { done ->
        setRemoteDescription(object : SdpCallback() {
            override fun onSetSuccess() = done.resume(Unit)
            override fun onSetFailure(error: String?) = done.resumeWithException(IllegalStateException(error))
        }, description)
    }

    private abstract class SdpCallback : SdpObserver {
        override fun onCreateSuccess(description: SessionDescription) = Unit
        override fun onSetSuccess() = Unit
        override fun onCreateFailure(error: String?) = Unit
        override fun onSetFailure(error: String?) = Unit
    }

    private suspend fun ended(reason: String?) = finish(
        when (reason) {
            "consent_refused" -> RemoteMediaState.CONSENT_REFUSED
            "consent_timeout" -> RemoteMediaState.CONSENT_TIMEOUT
            "projection_stopped" -> RemoteMediaState.PROJECTION_STOPPED
            else -> RemoteMediaState.ENDED
        },
        reason,
    )

    private suspend fun finish(state: RemoteMediaState, reason: String?) {
        if (_state.value.recording.phase == RecordingPhase.RECORDING) stopRecordingNow()
        closePeer()
        _state.update { it.copy(state = state, endReason = reason) }
    }

    private suspend fun fail(message: String) {
        val id = _state.value.sessionId
        closePeer()
        if (id != null) runCatching { api.endRemoteSession(id) }
        _state.update { it.copy(state = RemoteMediaState.ERROR, error = message) }
    }

    private companion object {
        const val MAX_DURATION_SECONDS = 300
        const val CONSENT_TIMEOUT_MS = 60_000L
        const val POLL_MS = 1_000L
        const val TICK_MS = 1_000L
    }
}
