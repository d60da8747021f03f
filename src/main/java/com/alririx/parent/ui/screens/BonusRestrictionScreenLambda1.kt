package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composer

/** Restart lambda that recomposes its group with the captured int arguments. */
class BonusRestrictionScreenLambda1(
    val first: Int,
    val second: Int,
    val third: Int,
    val fourth: Int,
    val fifth: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Captured ints are reused unchanged on every restart; only composer and changed come from the
   * caller.
   */
  override fun invoke(composer: Composer, changed: Int) =
      restartIntContentGroup(first, second, third, fourth, fifth, composer, changed)
}
