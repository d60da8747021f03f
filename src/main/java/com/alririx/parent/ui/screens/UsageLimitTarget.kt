/*
 * Pairs a usage limit with a display label and a flag for whether the limit is new; it is private,
 * so only this file can use it.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.shared.model.UsageLimit

private data class UsageLimitTarget(
    val limit: UsageLimit,
    val label: String,
    val isNew: Boolean
)
