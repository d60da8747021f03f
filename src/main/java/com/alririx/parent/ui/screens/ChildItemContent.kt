package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.components.childAgeLabel
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * ChildItemContent — the child's clickable card; a click opens the child's management by id.
 */
@Composable
internal fun LazyItemScope.ChildItemContent(
    tokens: ThemeTokens,
    child: DemoChild,
    onManageChild: (String) -> Unit,
) {
    // Click lambda remembered as long as the callback and the child do not change
    val onChildClick = remember(onManageChild, child) {
        { onManageChild(child.id) }
    }

    // Card with a tonal border
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onChildClick),
        shape = RoundedCornerShape(20.dp),
        color = tokens.surfaceElevated.toComposeColor(),
        border = BorderStroke(1.dp, soft(tokens.outline.toComposeColor(), 0.5f)),
    ) {
        // The body shows the child with the list's tokens; its map and device actions, like a tap
        // anywhere on the clickable Surface, open that child through onManageChild.
        ChildDetailContent(tokens, child, tokens, childAgeLabel(child.ageYears), onManageChild, onManageChild)
    }
}
