/*
 * Stacks the focused child's avatar, name and place pill in a centred column. It uses only the
 * ThemeTokens it is given and never reads the theme itself, so the caller decides the colours. It
 * takes no callbacks and keeps no state.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * The middle of the focus orbit: the child's avatar on an orbit-coloured disc with its status
 * dot, the name below and the place as a pill.
 */
@Composable
internal fun FocusCenter(
    child: DemoChild,
    placeName: String,
    tokens: ThemeTokens,
    modifier: Modifier = Modifier,
) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Box {
            // Modifier order matters here: the disc and the 3 dp border are drawn across the full
            // 104 dp, and only then does the 6 dp padding shrink the avatar inside them. That
            // leaves a 92 dp image, 104 minus 6 on each side, framed by the ring.
            ChildAvatar(
                style = child.avatar,
                tokens = tokens,
                modifier = Modifier
                    .size(104.dp)
                    .background(tokens.orbitSurface.toComposeColor(), CircleShape)
                    .border(3.dp, tokens.orbitBorder.toComposeColor(), CircleShape)
                    .padding(6.dp),
                contentDescription = child.name,
            )
            // The Box takes the avatar's 104 dp, so aligning the 18 dp dot to its bottom end puts
            // it on the disc's corner; the 6 dp padding pulls it inward from the box's edge toward
            // the ring.
            StatusDot(child.status, Modifier.align(Alignment.BottomEnd).padding(6.dp), size = 18.dp)
        }
        Spacer(Modifier.height(8.dp))
        Text(
            child.name,
            color = tokens.textPrimary.toComposeColor(),
            style = MaterialTheme.typography.titleLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(4.dp))
        // The place pill reuses the orbit surface colour of the avatar disc, so both read as part
        // of the same orbit.
        TonePill(
            text = placeName,
            color = tokens.orbitSurface.toComposeColor(),
            contentColor = tokens.textSecondary.toComposeColor(),
        )
    }
}
