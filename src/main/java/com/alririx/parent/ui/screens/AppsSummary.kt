package com.alririx.parent.ui.screens

/** Apps summary counts: in kiosk, locked, new and protected. */
internal data class AppsSummary(val inKiosk: Int = 0, val locked: Int = 0, val newCount: Int = 0, val protectedCount: Int = 0)
