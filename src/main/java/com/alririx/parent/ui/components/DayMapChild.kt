package com.alririx.parent.ui.components

import com.alririx.parent.shared.model.DaySummary

/** One child whose day the map draws, together with the colour used for its layers. */
data class DayMapChild(
    val childId: String,
    val childName: String,
    /** Colour for this child's layers. */
    val color: Int,
    val summary: DaySummary,
)
