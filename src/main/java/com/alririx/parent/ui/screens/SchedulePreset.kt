/*
 * Describes one schedule preset: its category, string resources, icon, and default time ranges
 * keyed by day number, plus older window keys it still answers to.
 */
package com.alririx.parent.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class SchedulePreset(
    val id: String,
    val category: SchedulePresetCategory,
    val titleRes: Int,
    val descriptionRes: Int,
    val messageRes: Int,
    val icon: ImageVector,
    val defaultDays: Map<Int, List<PresetRange>>,
    val legacyWindowKeys: Set<String> = emptySet()
) {
    /**
     * The result is a set union, so the preset's own id is always included once; for example,
     * legacy keys {a} and id b give {a, b}.
     */
    val windowKeys: Set<String> get() = legacyWindowKeys + id
}
