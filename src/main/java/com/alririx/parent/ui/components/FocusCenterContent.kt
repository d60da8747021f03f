/*
 * Shows FocusCenter for the displayed child and place name, moved up by a fixed offset.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens

/**
 * There is no modifier parameter, so callers cannot change or add to that offset.
 */
@Composable
internal fun FocusCenterContent(
    shown: DemoChild,
    placeName: String,
    tokens: ThemeTokens
) {
    // Raised 31dp above its default position.
    FocusCenter(
        child = shown,
        placeName = placeName,
        tokens = tokens,
        modifier = Modifier.offset(y = (-31).dp)
    )
}
