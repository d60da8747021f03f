package com.alririx.parent.ui.screens

/** One lock range of a preset's day, HH:MM to HH:MM; an end before the start runs into the next day. */
data class PresetRange(
    val start: String,
    val end: String,
)
