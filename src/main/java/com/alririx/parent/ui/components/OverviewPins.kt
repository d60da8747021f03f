package com.alririx.parent.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.alririx.parent.data.DemoChild
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.blobColors
import com.alririx.parent.ui.theme.toComposeColor

/**
 * The family view: one pin per child at its map position (mapX and mapY, fractions of this area),
 * the avatar on a disc of the child's blob colour with its name below. The active child's disc is
 * ringed in the primary colour. A tap selects the child.
 */
@Composable
fun OverviewPins(
    children: List<DemoChild>,
    activeId: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = LocalMascotTokens.current
    val blob = blobColors(t)
    BoxWithConstraints(modifier.fillMaxSize()) {
        children.forEachIndexed { i, child ->
            val selected = child.id == activeId
            // The 72dp-wide pin is centred on the point by its avatar disc (28dp down).
            Column(
                Modifier
                    .offset(x = maxWidth * child.mapX - 36.dp, y = maxHeight * child.mapY - 28.dp)
                    .width(72.dp)
                    .clickable(role = Role.Button) { onSelect(child.id) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                ChildAvatar(
                    style = child.avatar,
                    tokens = t,
                    modifier = Modifier
                        .size(56.dp)
                        .background(blob[i % blob.size], CircleShape)
                        .border(
                            width = if (selected) 3.dp else 2.dp,
                            color = if (selected) t.primary.toComposeColor() else t.surface.toComposeColor(),
                            shape = CircleShape,
                        )
                        .padding(3.dp),
                    contentDescription = child.name,
                )
                Spacer(Modifier.height(4.dp))
                TonePill(
                    text = child.name,
                    color = t.surface.toComposeColor(),
                    contentColor = t.textPrimary.toComposeColor(),
                )
            }
        }
    }
}
