/*
 * Composes the privacy-and-help body of a settings card, with no background or border of its own;
 * SettingsHelpItem supplies that surface. One padded column stacks an explanatory paragraph, four
 * permission chips, a note line and two link rows. Only the tokens and the help callback are held,
 * and that callback drives the privacy-policy row.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

internal class SettingsHelpContent(
    private val tokens: ThemeTokens,
    private val onOpenHelp: () -> Unit,
) {
    @Composable
    operator fun invoke() {
            Column(modifier = Modifier.padding(14.dp)) {
                Text(
                    stringResource(R.string.settings_privacy_body),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(10.dp))
                // Each chip takes a string resource id, and the chips render in this fixed order,
                // so listing another permission means adding another call here.
                PermissionChip(R.string.settings_perm_internet)
                PermissionChip(R.string.settings_perm_network)
                PermissionChip(R.string.settings_perm_notifications)
                PermissionChip(R.string.settings_perm_vibrate)
                Spacer(Modifier.height(7.dp))
                // Styled with labelSmall rather than bodySmall, which sets it apart from the
                // opening paragraph while it keeps the same secondary colour.
                Text(
                    stringResource(R.string.settings_perm_not_included),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(Modifier.height(11.dp))
                // The privacy-policy row reuses onOpenHelp, so tapping it leads wherever the help
                // callback leads.
                SettingsLinkRow(
                    icon = Icons.Filled.Policy,
                    title = stringResource(R.string.settings_privacy_policy),
                    subtitle = stringResource(R.string.settings_privacy_policy_subtitle),
                    onClick = onOpenHelp
                )
                // Tapping this row runs an empty lambda, so it triggers nothing; the row carries
                // the general_soon badge text and isDangerous = true.
                SettingsLinkRow(
                    icon = Icons.Filled.Delete,
                    title = stringResource(R.string.settings_delete_account),
                    subtitle = stringResource(R.string.settings_delete_account_subtitle),
                    onClick = {},
                    badge = stringResource(R.string.general_soon),
                    isDangerous = true
                )
            }
    }
}
