/*
 * Pairs a list of day numbers with the one list of preset time ranges they share.
 */
package com.alririx.parent.ui.screens

data class PresetDayGroup(
    val days: List<Int>,
    val ranges: List<PresetRange>
)
