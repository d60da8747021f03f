/*
 * Duration as whole hours and minutes, plus a flag for time under one minute.
 */
package com.alririx.parent.shared.model

data class UsageDuration(
    val hours: Int,
    val minutes: Int,
    val underOneMinute: Boolean
) {
    val isZero: Boolean
        get() = hours == 0 && minutes == 0 && !underOneMinute
}
