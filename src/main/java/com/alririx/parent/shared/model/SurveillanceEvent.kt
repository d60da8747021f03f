/*
 * Holds one recorded app event with its source app, text fields and an optional posting time.
 */
package com.alririx.parent.shared.model

data class SurveillanceEvent(
    val id: String,
    val clientEventId: String,
    val packageName: String,
    val appLabel: String,
    val category: String,
    val title: String,
    val excerpt: String,
    val sender: String,
    val conversationTitle: String,
    val postedAt: String?
) {
    /**
     * A blank or whitespace-only title falls back to the trimmed excerpt, which may itself be
     * empty.
     */
    val displayTitle: String get() = title.trim().ifBlank { excerpt.trim() }
    val displayApp: String get() = appLabel.trim().ifBlank { packageName.trim() }
}
