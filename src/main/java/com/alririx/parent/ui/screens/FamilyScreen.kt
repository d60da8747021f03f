package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.ChildAvatar
import com.alririx.parent.ui.components.CircleIconButton
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotSectionLabel
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SecondaryTextAction
import com.alririx.parent.ui.components.SoftAction
import com.alririx.parent.ui.components.StatusDot
import com.alririx.parent.ui.components.childAgeLabel
import com.alririx.parent.ui.components.relativeTime
import com.alririx.parent.ui.components.statusLabel
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * The family as the server knows it: the plan's use, then one card per child (tap opens the
 * child) with its phone (open it) or, without one, the way to pair it. The list reloads on entry.
 */
@Composable
fun FamilyScreen(
    viewModel: ParentViewModel,
    onNavigateBack: () -> Unit,
    onNavigateChild: (String) -> Unit,
    onNavigateDevice: (String) -> Unit,
    onNavigatePlan: () -> Unit,
    onNavigateSettings: () -> Unit,
    onNavigateAddChild: () -> Unit,
    onNavigatePairing: (String) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val children by viewModel.children.collectAsStateWithLifecycle()
    val loading by viewModel.childrenLoading.collectAsStateWithLifecycle()
    val stale by viewModel.childrenStale.collectAsStateWithLifecycle()
    val diagnostics by viewModel.serverDiagnostics.collectAsStateWithLifecycle()
    val plan = viewModel.plan
    val limit = plan.childrenLimit ?: children.size

    LaunchedEffect(Unit) { viewModel.refreshFamily(showLoading = false) }

    Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(
            title = stringResource(R.string.family_title),
            onBack = onNavigateBack,
            subtitle = pluralStringResource(R.plurals.home_children_count, children.size, children.size),
        ) {
            CircleIconButton(Icons.Filled.Settings, stringResource(R.string.settings_title), onNavigateSettings)
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().weight(1f).navigationBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (diagnostics.hasProblem || stale) {
                item(key = "problem") {
                    ConnectionBanner(diagnostics, stale, onRetry = { viewModel.refreshFamily() })
                }
            }
            item(key = "plan") {
                MascotCard(tokens = tokens, paddingDp = 14) {
                    Text(
                        stringResource(R.string.family_plan_usage, children.size, limit),
                        color = tokens.textPrimary.toComposeColor(),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    SecondaryTextAction(stringResource(R.string.feature_see_plan), onNavigatePlan)
                }
            }
            item(key = "children_header") { MascotSectionLabel(stringResource(R.string.family_children_title)) }
            when {
                children.isEmpty() && loading -> item(key = "loading") {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = tokens.primary.toComposeColor())
                    }
                }
                children.isEmpty() -> item(key = "empty") {
                    EmptyState(Icons.Filled.Groups, stringResource(R.string.family_empty_title), stringResource(R.string.family_empty_body))
                }
                else -> items(children, key = { it.id }) { child ->
                    FamilyChildCard(tokens, child, onNavigateChild, onNavigateDevice, onNavigatePairing)
                }
            }
            item(key = "add") {
                PrimaryAction(stringResource(R.string.family_add_child), onNavigateAddChild, Modifier.fillMaxWidth(), Icons.Filled.PersonAdd)
            }
        }
    }
}

@Composable
private fun FamilyChildCard(
    tokens: ThemeTokens,
    child: DemoChild,
    onOpenChild: (String) -> Unit,
    onOpenDevice: (String) -> Unit,
    onPair: (String) -> Unit,
) {
    MascotCard(tokens = tokens, contentPadding = PaddingValues(0.dp)) {
        Row(
            Modifier.fillMaxWidth().clickable { onOpenChild(child.id) }.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(contentAlignment = Alignment.BottomEnd) {
                ChildAvatar(child.avatar, tokens, Modifier.size(52.dp), stringResource(R.string.cd_open_child, child.name))
                StatusDot(child.status, size = 13.dp)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(child.name, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleMedium)
                Text(
                    listOfNotNull(childAgeLabel(child.ageYears), statusLabel(child.status)).joinToString(" · "),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Column(
            Modifier
                .fillMaxWidth()
                .background(tokens.surfaceElevated.toComposeColor(), RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp))
                .padding(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Smartphone, null, Modifier.size(18.dp), tint = tokens.secondary.toComposeColor())
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        if (child.hasDevice) child.device.name.ifBlank { child.device.model } else stringResource(R.string.family_no_device),
                        color = tokens.textPrimary.toComposeColor(),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        if (child.hasDevice) stringResource(R.string.family_device_last_sync, relativeTime(child.minutesAgo))
                        else stringResource(R.string.family_associate_hint),
                        color = tokens.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            if (child.hasDevice) {
                SoftAction(stringResource(R.string.family_open_device), { onOpenDevice(child.id) }, Modifier.fillMaxWidth(), Icons.Filled.Smartphone)
            } else {
                SoftAction(stringResource(R.string.family_associate_device), { onPair(child.id) }, Modifier.fillMaxWidth(), Icons.Filled.QrCode)
            }
        }
    }
}
