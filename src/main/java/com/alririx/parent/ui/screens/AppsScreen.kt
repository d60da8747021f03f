package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.shared.model.AppPolicyMode
import com.alririx.parent.shared.model.AppRuleState
import com.alririx.parent.shared.model.DeviceApp
import com.alririx.parent.shared.model.appRuleState
import com.alririx.parent.shared.model.effectiveRule
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * The child's phone apps: the kiosk policy mode and, per app, whether it is in the kiosk. Edits
 * stay a draft until saved; protected apps cannot be changed.
 */
@Composable
fun AppsScreen(viewModel: ParentViewModel, childId: String, onBack: () -> Unit) {
    val tokens = LocalMascotTokens.current
    val state by viewModel.apps.collectAsStateWithLifecycle()
    val children by viewModel.children.collectAsStateWithLifecycle()
    val child = children.firstOrNull { it.id == childId }
    LaunchedEffect(childId, child?.device?.id) { viewModel.loadApps(childId) }

    val summary = AppsSummary(
        inKiosk = state.apps.count { !it.isProtected && it.effectiveRule(state.draft).inKiosk },
        locked = state.apps.count { !it.isProtected && !it.effectiveRule(state.draft).inKiosk },
        newCount = state.apps.count { it.isNew },
        protectedCount = state.apps.count { it.isProtected },
    )

    Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(title = stringResource(R.string.apps_title), subtitle = child?.name, onBack = onBack)
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).navigationBarsPadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            run {
                MascotCard {
                    Text(stringResource(R.string.apps_mode_title), style = MaterialTheme.typography.titleMedium, color = tokens.textPrimary.toComposeColor())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        AppPolicyMode.entries.forEach { mode ->
                            FilterChip(
                                selected = state.draftMode == mode,
                                onClick = { viewModel.setAppsMode(mode) },
                                label = {
                                    Text(stringResource(if (mode == AppPolicyMode.ALLOWLIST) R.string.apps_mode_allowlist else R.string.apps_mode_blocklist))
                                },
                            )
                        }
                    }
                    Text(
                        stringResource(R.string.apps_summary_kiosk, summary.inKiosk),
                        style = MaterialTheme.typography.bodySmall,
                        color = tokens.textSecondary.toComposeColor(),
                    )
                }
            }
            when {
                state.loading && state.apps.isEmpty() -> run {
                    Text(stringResource(R.string.apps_loading_body), color = tokens.textSecondary.toComposeColor())
                }
                state.loadError -> run {
                    EmptyState(Icons.Filled.Apps, stringResource(R.string.apps_load_error_title), stringResource(R.string.apps_load_error_body))
                }
                state.apps.isEmpty() -> run {
                    EmptyState(Icons.Filled.Apps, stringResource(R.string.apps_empty_title), stringResource(R.string.apps_empty_body))
                }
                else -> state.apps.forEach { app ->
                    AppRuleRow(app, app.effectiveRule(state.draft)) { inKiosk -> viewModel.setAppRule(app.packageName, appRuleState(inKiosk)) }
                }
            }
            run {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (state.dirty) {
                        Text(stringResource(R.string.apps_summary_changes, state.changeCount), color = tokens.warning.toComposeColor())
                    }
                    state.saveError?.let {
                        Text("${stringResource(R.string.apps_save_error_title)} : ${securityErrorText(it)}", color = tokens.danger.toComposeColor())
                    }
                    if (state.saved && !state.dirty) {
                        Text(stringResource(R.string.apps_hero_saved), color = tokens.success.toComposeColor())
                    }
                    PrimaryAction(
                        text = stringResource(if (state.saving) R.string.apps_saving else R.string.action_save),
                        onClick = { viewModel.saveApps(childId) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = state.dirty && !state.saving,
                    )
                }
            }
        }
    }
}

/** One app: its name, badges and the "in the kiosk" switch; the whole row toggles it. */
@Composable
private fun AppRuleRow(app: DeviceApp, rule: AppRuleState, onChange: (Boolean) -> Unit) {
    val tokens = LocalMascotTokens.current
    MascotCard(
        modifier = Modifier.toggleable(value = rule.inKiosk, enabled = !app.isProtected, onValueChange = onChange),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(app.label, style = MaterialTheme.typography.titleSmall, color = tokens.textPrimary.toComposeColor())
                Text(app.packageName, style = MaterialTheme.typography.bodySmall, color = tokens.textSecondary.toComposeColor())
            }
            if (app.isProtected) {
                TonePill(stringResource(R.string.apps_badge_protected), tokens.textSecondary.toComposeColor().soft(0.14f), tokens.textSecondary.toComposeColor())
            } else if (app.isNew) {
                TonePill(stringResource(R.string.apps_badge_new), tokens.warning.toComposeColor().soft(0.14f), tokens.warning.toComposeColor())
            }
            Spacer(Modifier.width(8.dp))
            Switch(checked = rule.inKiosk, onCheckedChange = null, enabled = !app.isProtected)
        }
    }
}
