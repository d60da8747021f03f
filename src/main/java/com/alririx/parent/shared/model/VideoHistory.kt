/*
 * Bundles an enabled flag, watched-video events and a retention period counted in days.
 */
package com.alririx.parent.shared.model

data class VideoHistory(
    val enabled: Boolean,
    val events: List<VideoHistoryEvent>,
    val retentionDays: Int,
)
