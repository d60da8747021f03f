/*
 * Holds a history entry's status label and the color it is drawn with.
 */
package com.alririx.parent.ui.screens

import androidx.compose.ui.graphics.Color

private data class HistoryStatus(val label: String, val color: Color)
