// Stand-in for org.webrtc.PeerConnectionFactory (stream-webrtc-android), whose native engine
// (libjingle_peerconnection_so) this host cannot load. Only the members RemoteMediaController calls;
// it comes before the real library on the test class path only. The peer connections it makes play
// a WebRTC link to the child's phone (see PeerConnection.kt beside this file).
package org.webrtc

import android.content.Context

class PeerConnectionFactory internal constructor() {

    fun createPeerConnection(configuration: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection? =
        PeerConnection(configuration, observer).also { made += it }

    fun dispose() = Unit

    class InitializationOptions internal constructor() {
        class Builder internal constructor() {
            fun createInitializationOptions(): InitializationOptions = InitializationOptions()
        }

        companion object {
            @JvmStatic fun builder(context: Context): Builder = Builder()
        }
    }

    class Builder internal constructor() {
        fun createPeerConnectionFactory(): PeerConnectionFactory = PeerConnectionFactory()
    }

    companion object {
        /** Every connection made since the start of the process, for the tests to look at. */
        @JvmStatic val made: MutableList<PeerConnection> = java.util.concurrent.CopyOnWriteArrayList()

        @JvmStatic fun initialize(options: InitializationOptions) = Unit

        @JvmStatic fun builder(): Builder = Builder()
    }
}
