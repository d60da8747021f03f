/*
 * Draws the app info card for the settings screen as a rounded, outlined surface whose colors all
 * come from the passed ThemeTokens. It shows the app name and a version label on one row, then an
 * environment label, an about paragraph and a full-width pill button. The button's only effect is
 * to set the caller-owned showReplayDialog flag to true, so the caller must observe that state to
 * show the dialog and reset it afterwards.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// App info card in the settings list; its button opens the onboarding replay dialog.
@Composable
internal fun SettingsAppInfoItem(
    tokens: ThemeTokens,
    showReplayDialog: MutableState<Boolean>,
) {
    // The card border is one dp of the theme outline color passed through soft(0.5f), so it is
    // drawn differently from the full outline color.
    Surface(
        shape = RoundedCornerShape(22.dp),
        color = tokens.surface.toComposeColor(),
        border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.5f)),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Centers the icon, name and version vertically so the 19 dp icon lines up with both
            // text styles.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // A null contentDescription makes accessibility services skip the icon, leaving
                // the app name beside it to carry the meaning.
                Icon(
                    Icons.Filled.Info,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = tokens.secondary.toComposeColor(),
                )
                Spacer(Modifier.width(9.dp))
                // weight(1f) gives the name all width left after the icon and version, so a long
                // name is squeezed while the version stays at the trailing edge.
                Text(
                    text = stringResource(R.string.app_name),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    color = tokens.textPrimary.toComposeColor(),
                )
                // The version literal fills the argument of the settings_version format string.
                Text(
                    text = stringResource(R.string.settings_version, "0.2.0"),
                    style = MaterialTheme.typography.labelSmall,
                    color = tokens.textSecondary.toComposeColor(),
                )
            }
            Spacer(Modifier.height(5.dp))
            // The environment literal fills the argument of the settings_environment format
            // string.
            Text(
                text = stringResource(R.string.settings_environment, "dev"),
                style = MaterialTheme.typography.bodySmall,
                color = tokens.textSecondary.toComposeColor(),
            )
            Spacer(Modifier.height(7.dp))
            Text(
                text = stringResource(R.string.settings_about_body),
                style = MaterialTheme.typography.bodySmall,
                color = tokens.textSecondary.toComposeColor(),
            )
            Spacer(Modifier.height(11.dp))
            // RoundedCornerShape(50) means 50 percent corners, giving a pill. For example, a 44 dp
            // tall button gets 22 dp corner radii.
            Surface(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable { showReplayDialog.value = true },
                shape = RoundedCornerShape(50),
                color = tokens.surfaceElevated.toComposeColor(),
            ) {
                // The padded, full-width text sets the button's height and touch area, and its
                // text starts at the left edge.
                Text(
                    text = stringResource(R.string.settings_replay_onboarding),
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 11.dp, horizontal = 14.dp),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = tokens.primary.toComposeColor(),
                )
            }
        }
    }
}
