/*
 * Restores the activity's requested orientation at disposal; a null activity skips the restore.
 */
package com.alririx.parent.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

internal class DirectScreenOrientationEffect (
    private val activity: Activity?,
    private val previousOrientation: Int?
) : DisposableEffectResult {
  override fun dispose() {
    if (activity != null) {
      // With no saved value it falls back to SCREEN_ORIENTATION_UNSPECIFIED.
      activity.requestedOrientation = previousOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
  }
}
