/*
 * Calls release on the RemoteMediaController when the effect is disposed, ending its use with the
 * composition.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.alririx.parent.media.RemoteMediaController

internal class DirectScreenReleaseEffect (
    private val controller: RemoteMediaController
) : DisposableEffectResult {
  override fun dispose() {
    controller.release()
  }
}
