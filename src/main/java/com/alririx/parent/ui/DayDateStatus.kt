package com.alririx.parent.ui

/** Derived status per date. EMPTY = no events to show. */
enum class DayDateStatus { EMPTY, PARTIAL, COMPLETE }
