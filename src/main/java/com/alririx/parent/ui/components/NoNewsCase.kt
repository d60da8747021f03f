package com.alririx.parent.ui.components

internal enum class NoNewsCase {
    REACHABLE,
    UNREACHABLE,
    UNKNOWN
}
