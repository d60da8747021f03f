/*
 * Sorts schedule presets into two categories, and each category carries the string resource used
 * for its title.
 */
package com.alririx.parent.ui.screens

import androidx.annotation.StringRes
import com.alririx.parent.R

enum class SchedulePresetCategory(
    @param:StringRes val titleRes: Int
) {
    ROUTINE(R.string.security_schedule_category_routine),
    BEHAVIOR(R.string.security_schedule_category_behavior)
}
