/*
 * Lists the two targets, device or app, for an adjustment.
 */
package com.alririx.parent.shared.model

enum class TimeAdjustmentTarget {
    DEVICE,
    APP,
}
