package com.alririx.parent.ui.screens

/**
 * Private to this file; data class equality compares both key and labelRes.
 */
private data class PlanFeatureEntry(
    val key: String,
    val labelRes: Int
)
