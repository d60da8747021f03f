package com.alririx.parent.ui.components

/**
 * One partial reveal of a route, with an optional head point and its bearing.
 */
data class DayRouteDraw(
    val key: String,
    val childId: String,
    val color: Int,
    val points: List<DayRoutePoint>,
    val head: DayRoutePoint? = null,
    val headBearing: Float = 0f,
)
