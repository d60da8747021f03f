/*
 * Describes one time change by mode, target and minutes, with an optional package name and command
 * id; the defaults are a zero-minute bonus on the device.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.TimeAdjustmentMode
import com.alririx.parent.shared.model.TimeAdjustmentTarget

data class TimeAdjustmentAction(
  val commandId: String? = null,
  val mode: TimeAdjustmentMode = TimeAdjustmentMode.BONUS,
  val target: TimeAdjustmentTarget = TimeAdjustmentTarget.DEVICE,
  val minutes: Int = 0,
  val packageName: String? = null,
)
