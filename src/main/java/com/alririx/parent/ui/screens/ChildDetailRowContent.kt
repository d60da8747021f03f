/*
 * Draws one horizontal row from the caller-supplied ThemeTokens: a circular tinted badge with an
 * edit icon, a two-line text block and a trailing chevron. Colors come from the tokens through
 * toComposeColor, and the texts come from string resources. The row holds no state of its own and
 * must be invoked during composition.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// Row content of the "manage child" entry: edit badge, title and body, trailing chevron.
private class ChildDetailRowContent(private val tokens: ThemeTokens) {
    /**
     * Because the class defines an invoke operator, an instance is called like a function, for
     * example ChildDetailRowContent(tokens)() inside a composable; it emits UI and returns
     * nothing.
     */
    @Composable
    operator fun invoke() {
        // Vertical centering lines up the 38 dp badge, the text block and the 18 dp chevron on one
        // axis, with 14 dp of padding around all of them.
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge fill is soft applied to the secondary color with 0.12, while the 19 dp
            // icon inside uses the unmodified secondary color.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .background(
                        soft(tokens.secondary.toComposeColor(), 0.12f),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A null content description marks the icon as decorative, so screen readers
                // announce only the two texts.
                Icon(
                    imageVector = Icons.Filled.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = tokens.secondary.toComposeColor()
                )
            }
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) comes from the enclosing Row's scope, so the column takes all width left
            // after the badge, the 10 dp spacer and the chevron, which pushes the chevron to the
            // trailing edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(id = R.string.child_manage_title),
                    color = tokens.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall
                )
                // A 2 dp gap separates the titleSmall heading from the bodySmall description below
                // it.
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = stringResource(id = R.string.child_manage_body),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The chevron is also decorative and uses the same secondary text color as the
            // description.
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = tokens.textSecondary.toComposeColor()
            )
        }
    }
}
