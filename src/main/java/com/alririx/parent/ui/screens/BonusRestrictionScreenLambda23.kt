package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composer
import com.alririx.parent.ui.BonusRestrictionUiState

/** Restart lambda that recomposes the bonus restriction content with the captured arguments. */
class BonusRestrictionScreenLambda23(
    val state: BonusRestrictionUiState,
    val firstText: String,
    val secondText: String,
    val onFirstValue: (String) -> Unit,
    val onSecondValue: (String) -> Unit,
    val onFirstAction: () -> Unit,
    val onSecondAction: () -> Unit,
    val onThirdAction: () -> Unit,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
    val onFourthAction: () -> Unit,
    val changedFlags: Int,
    val changedFlags1: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Arguments follow restartStateContentGroup's parameter order. changedFlags and changedFlags1
   * are fixed at construction and passed on unchanged on every restart. Only composer and changed
   * vary per call, so swapping any two same-typed arguments would compile but misroute them.
   */
  override fun invoke(composer: Composer, changed: Int) =
      restartStateContentGroup(
          state,
          firstText,
          secondText,
          onFirstValue,
          onSecondValue,
          onFirstAction,
          onSecondAction,
          onThirdAction,
          firstFlag,
          secondFlag,
          thirdFlag,
          onFourthAction,
          changedFlags,
          changedFlags1,
          composer,
          changed,
      )
}
