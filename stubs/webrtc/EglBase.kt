// Stand-ins for org.webrtc.EglBase and org.webrtc.SurfaceViewRenderer (stream-webrtc-android):
// the GL context and the view that draws the remote video need native EGL code this host cannot
// load. Only the members the direct view calls; they come before the real library on the test
// class path only. The renderer is a plain SurfaceView that counts the frames it is given.
package org.webrtc

import android.content.Context
import android.view.SurfaceView

interface EglBase {
    interface Context

    val eglBaseContext: EglBase.Context

    fun release()

    companion object {
        @JvmStatic fun create(): EglBase = object : EglBase {
            override val eglBaseContext: EglBase.Context = object : EglBase.Context {}
            override fun release() = Unit
        }
    }
}

class SurfaceViewRenderer(context: Context) : SurfaceView(context), VideoSink {
    var frames = 0
        private set
    var mirrored = false
        private set

    fun init(sharedContext: EglBase.Context?, events: RendererCommon.RendererEvents?) = Unit

    fun setMirror(mirror: Boolean) {
        mirrored = mirror
    }

    fun release() = Unit

    override fun onFrame(frame: VideoFrame) {
        frames++
    }
}
