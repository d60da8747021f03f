package com.alririx.parent.ui

/**
 * The ranges offered by the Usage screen, with their length in days
 * (today = 1, week = 7, month = 30).
 */
enum class UsageRange(val days: Int) { TODAY(1), WEEK(7), MONTH(30) }
