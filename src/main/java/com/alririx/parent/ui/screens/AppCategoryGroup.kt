package com.alririx.parent.ui.screens

import com.alririx.parent.shared.model.DeviceApp

/** The apps of one [category], grouped for display on the Apps screen. */
private data class AppCategoryGroup(
    val category: AppCategory,
    val apps: List<DeviceApp>,
)
