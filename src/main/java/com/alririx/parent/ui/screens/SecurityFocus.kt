/*
 * Lists two focus values, ALL and SCHEDULE.
 */
package com.alririx.parent.ui.screens

enum class SecurityFocus {
    ALL,
    SCHEDULE
}
