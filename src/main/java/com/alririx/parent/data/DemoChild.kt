package com.alririx.parent.data

/**
 * One child card; ageYears is nullable because children() drops ages outside 0..17.
 */
data class DemoChild(
    val id: String,
    val name: String,
    val birthYear: Int?,
    val ageYears: Int?,
    val themeId: String,
    val avatar: AvatarStyle,
    val placeRes: Int,
    val batteryPct: Int,
    val minutesAgo: Long,
    val status: ChildStatus,
    val mapX: Float,
    val mapY: Float,
    val latitude: Double,
    val longitude: Double,
    val accuracyM: Double? = null,
    val device: DemoDevice,
    val unreadAlerts: Int,
    val hasDevice: Boolean = true,
)
