/*
 * Detaches the LifecycleEventObserver from the owner's lifecycle at disposal; the owner must be
 * the one the observer was added to.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class DirectScreenLifecycleEffect (
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
  override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
