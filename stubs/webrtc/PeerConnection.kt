// Stand-in for org.webrtc.PeerConnection (stream-webrtc-android), whose native engine this host
// cannot load. Only the members RemoteMediaController calls; it comes before the real library on the
// test class path only. It plays the link as the real engine would towards a phone that answers:
// the offer is made at once, a local ICE candidate follows setLocalDescription, the remote stream
// (one audio track, and one video track when both sides have video) arrives with the answer, and
// the link is connected once a remote candidate is added. While connected, the phone streams on
// those tracks on its own (PhoneCapture.kt): its microphone from the start of a session without
// video, and once the parent turns it on otherwise (the server stand-in relays mic_on and mic_off).
package org.webrtc

class PeerConnection internal constructor(val configuration: RTCConfiguration, private val observer: Observer) {
    var localDescription: SessionDescription? = null
        private set
    var remoteDescription: SessionDescription? = null
        private set
    val remoteCandidates = mutableListOf<IceCandidate>()
    /** The device's stream once its answer is set (a test plays its audio to the recording). */
    var remoteStream: MediaStream? = null
        private set
    var closed = false
        private set
    private var state = IceConnectionState.NEW
    @Volatile private var capture: PhoneCapture? = null
    private val id = links.incrementAndGet()

    fun createOffer(sdpObserver: SdpObserver, constraints: MediaConstraints) {
        val video = constraints.mandatory.any { it.key == "OfferToReceiveVideo" && it.value == "true" }
        val sdp = buildString {
            append("v=0\r\no=- $id 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
            if (video) append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:0\r\na=recvonly\r\n")
            append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:1\r\na=recvonly\r\n")
        }
        sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, sdp))
    }

    fun setLocalDescription(sdpObserver: SdpObserver, description: SessionDescription) {
        localDescription = description
        sdpObserver.onSetSuccess()
        observer.onIceCandidate(IceCandidate("0", 0, "candidate:2 1 udp 2122260223 127.0.0.1 40000 typ host"))
    }

    fun setRemoteDescription(sdpObserver: SdpObserver, description: SessionDescription) {
        if (description.type != SessionDescription.Type.ANSWER || !description.description.startsWith("v=0")) {
            sdpObserver.onSetFailure("Invalid answer")
            return
        }
        remoteDescription = description
        sdpObserver.onSetSuccess()
        val stream = MediaStream(1L)
        val video = "m=video" in description.description && "m=video" in localDescription?.description.orEmpty()
        if (video) stream.videoTracks.add(VideoTrack(2L))
        stream.audioTracks.add(AudioTrack(3L))
        remoteStream = stream
        observer.onAddStream(stream)
        change(IceConnectionState.CHECKING)
    }

    fun addIceCandidate(candidate: IceCandidate): Boolean {
        remoteCandidates += candidate
        if (remoteDescription != null && state == IceConnectionState.CHECKING) {
            val stream = remoteStream!!
            capture = PhoneCapture(stream.videoTracks.firstOrNull(), stream.audioTracks.single(), stream.videoTracks.isEmpty()).also { it.start() }
            change(IceConnectionState.CONNECTED)
        }
        return true
    }

    fun iceConnectionState(): IceConnectionState = state

    fun close() {
        if (closed) return
        closed = true
        capture?.stop()
        change(IceConnectionState.CLOSED)
    }

    fun dispose() = Unit

    /** The phone's side: it turns its microphone on or off on this link, as the parent asked through the server. */
    fun deviceMicrophone(on: Boolean) {
        capture?.microphone = on
    }

    private fun change(next: IceConnectionState) {
        state = next
        observer.onIceConnectionChange(next)
    }

    private companion object {
        val links = java.util.concurrent.atomic.AtomicLong()
    }

    class RTCConfiguration(@JvmField var iceServers: List<IceServer>)

    class IceServer internal constructor(@JvmField val urls: List<String>, @JvmField val username: String, @JvmField val password: String) {
        class Builder internal constructor(private val urls: List<String>) {
            private var username = ""
            private var password = ""
            fun setUsername(value: String): Builder = apply { username = value }
            fun setPassword(value: String): Builder = apply { password = value }
            fun createIceServer(): IceServer = IceServer(urls, username, password)
        }

        companion object {
            @JvmStatic fun builder(urls: List<String>): Builder = Builder(urls)
        }
    }

    enum class IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    enum class IceGatheringState { NEW, GATHERING, COMPLETE }

    enum class SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    interface Observer {
        fun onSignalingChange(state: SignalingState?)
        fun onIceConnectionChange(state: IceConnectionState?)
        fun onIceConnectionReceivingChange(receiving: Boolean)
        fun onIceGatheringChange(state: IceGatheringState?)
        fun onIceCandidate(candidate: IceCandidate)
        fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?)
        fun onAddStream(stream: MediaStream)
        fun onRemoveStream(stream: MediaStream?)
        fun onDataChannel(channel: DataChannel?)
        fun onRenegotiationNeeded()
    }
}
