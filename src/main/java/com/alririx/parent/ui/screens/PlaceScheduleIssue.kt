package com.alririx.parent.ui.screens

/** What is wrong with a place's time windows. */
internal sealed interface PlaceScheduleIssue {
    data object MaxTotal : PlaceScheduleIssue
    data object MaxPerDay : PlaceScheduleIssue
    /**
     * Per-day issues carry the day they refer to.
     */
    data class InvalidArrival(val day: Int) : PlaceScheduleIssue
    data class InvalidWindow(val day: Int) : PlaceScheduleIssue
    data class Overlap(val day: Int) : PlaceScheduleIssue
}
