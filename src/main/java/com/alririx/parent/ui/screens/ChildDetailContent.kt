/*
 * Renders the detail body for one child from a DemoChild plus two ThemeTokens sets, with no state
 * of its own. Every value shown is read straight from the child or resolved from string resources.
 * The two actions hand child.id, not the child, back through onOpenMap and onOpenDevice.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.components.BatteryLabel
import com.alririx.parent.ui.components.ChildAvatar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SoftAction
import com.alririx.parent.ui.components.StatusDot
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.components.relativeTime
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// Child detail body: gradient header card with the avatar and status dot, name, age/theme line,
// place/time/battery pills, then the "see map" primary action and the "open device" soft action side by side.
@Composable
fun ChildDetailContent(
    theme: ThemeTokens,
    child: DemoChild,
    tokens: ThemeTokens,
    age: String?,
    onOpenMap: (String) -> Unit,
    onOpenDevice: (String) -> Unit,
) {
    // The header gradient and avatar use theme, while surfaces and text use tokens.
    Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // Header card: theme blob gradient behind the avatar, status dot in the avatar's bottom-end corner.
        Box(
            Modifier.fillMaxWidth().height(112.dp)
                .background(
                    Brush.linearGradient(listOf(theme.blobSun.toComposeColor(), theme.blobRose.toComposeColor(), theme.blobSky.toComposeColor())),
                    RoundedCornerShape(22.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The avatar is drawn first, so the status dot declared after it sits on top, pinned
            // to the bottom-end corner.
            Box(contentAlignment = Alignment.BottomEnd) {
                // The background is applied before the 3dp padding, so the 92dp circle shows a
                // ring of tokens.surface around the avatar. The child's name is formatted into the
                // content description.
                ChildAvatar(
                    child.avatar, theme,
                    Modifier.size(92.dp)
                        .background(tokens.surface.toComposeColor(), CircleShape)
                        .padding(3.dp),
                    stringResource(R.string.cd_child_avatar, child.name),
                )
                // The 2dp padding adds space around the 18dp dot within its own bounds, so it sits
                // that far in from the avatar's corner.
                StatusDot(child.status, Modifier.padding(2.dp), size = 18.dp)
            }
        }
        Spacer(Modifier.height(12.dp))
        // maxLines = 1 stops a long name from pushing the pills and actions down.
        Text(child.name, color = tokens.textPrimary.toComposeColor(), maxLines = 1,
            style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(3.dp))
        // listOfNotNull drops a null age, so only the theme label shows and no separator is left
        // behind. Any themeId other than "confetti", including unknown ones, falls to
        // theme_aventure. For example, age "7" gives "7 · <theme label>".
        val sub = listOfNotNull(age,
            stringResource(if (child.themeId == "confetti") R.string.theme_confetti else R.string.theme_aventure))
            .joinToString(" · ")
        Text(sub, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
            // The place pill uses the success color for its text and a soft(0.15f) version of the
            // same color as its fill.
            TonePill(stringResource(child.placeRes), tokens.success.toComposeColor().soft(0.15f), tokens.success.toComposeColor())
            // relativeTime turns minutesAgo into the label, shown on the elevated surface in
            // secondary text.
            TonePill(relativeTime(child.minutesAgo), tokens.surfaceElevated.toComposeColor(), tokens.textSecondary.toComposeColor())
            BatteryLabel(child.batteryPct)
        }
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // With weights of 1.3 and 1, the map button takes 1.3/2.3, about 57% of the row width
            // left after the 8dp gap, and the device button takes the rest.
            PrimaryAction(stringResource(R.string.child_see_map), { onOpenMap(child.id) },
                Modifier.weight(1.3f), Icons.AutoMirrored.Filled.ArrowForward)
            SoftAction(stringResource(R.string.child_open_device), { onOpenDevice(child.id) },
                Modifier.weight(1f))
        }
    }
}
