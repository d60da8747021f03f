package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.shared.model.TimeAdjustmentMode
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.TimeAckState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.localTimeLabel
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

/** Minutes the parent can grant or take away in one go. */
private val timeAdjustmentMinutes = listOf(15, 30, 60)

/**
 * Grants extra time to the phone or one app, or takes some away, and lists today's adjustments
 * as the phone reported them.
 */
@Composable
fun BonusRestrictionScreen(
    viewModel: ParentViewModel,
    childId: String,
    packageName: String?,
    mode: String?,
    onBack: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val state by viewModel.bonusRestriction.collectAsStateWithLifecycle()
    val children by viewModel.children.collectAsStateWithLifecycle()
    val child = children.firstOrNull { it.id == childId }
    LaunchedEffect(childId, packageName, mode, child?.device?.id) { viewModel.openBonusRestriction(childId, packageName, mode) }

    Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(title = stringResource(R.string.bonus_restriction_title), subtitle = child?.name, onBack = onBack)
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).navigationBarsPadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (state.deviceId.isBlank()) {
                run {
                    Text(stringResource(R.string.bonus_restriction_no_device), color = tokens.textSecondary.toComposeColor())
                }
                return@Column
            }
            if (state.loadError) {
                run {
                    MascotCard {
                        Text(stringResource(R.string.bonus_restriction_load_error_title), style = MaterialTheme.typography.titleSmall, color = tokens.danger.toComposeColor())
                        Text(stringResource(R.string.bonus_restriction_load_error_body), color = tokens.textSecondary.toComposeColor())
                    }
                }
            }
            run {
                MascotCard {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TimeAdjustmentMode.entries.forEach { option ->
                            FilterChip(
                                selected = state.selectedMode == option,
                                onClick = { viewModel.selectTimeAdjustmentMode(option) },
                                label = { Text(timeAdjustmentModeLabel(option)) },
                            )
                        }
                    }
                    Text(stringResource(R.string.bonus_restriction_amount_label), style = MaterialTheme.typography.labelLarge, color = tokens.textSecondary.toComposeColor())
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        timeAdjustmentMinutes.forEach { minutes ->
                            FilterChip(
                                selected = state.selectedMinutes == minutes,
                                onClick = { viewModel.selectTimeAdjustmentMinutes(minutes) },
                                label = { Text(stringResource(R.string.bonus_restriction_minutes_short, minutes)) },
                            )
                        }
                    }
                    Text(stringResource(R.string.bonus_restriction_target_label), style = MaterialTheme.typography.labelLarge, color = tokens.textSecondary.toComposeColor())
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(
                            selected = state.selectedPackageName == null,
                            onClick = { viewModel.selectTimeAdjustmentApp(null) },
                            label = { Text(stringResource(R.string.bonus_restriction_target_device)) },
                        )
                        state.apps.filterNot { it.isProtected }.forEach { app ->
                            FilterChip(
                                selected = state.selectedPackageName == app.packageName,
                                onClick = { viewModel.selectTimeAdjustmentApp(app.packageName) },
                                label = { Text(app.label) },
                            )
                        }
                    }
                    PrimaryAction(
                        text = stringResource(
                            when {
                                state.sending -> R.string.bonus_restriction_sending_title
                                state.selectedMode == TimeAdjustmentMode.BONUS -> R.string.bonus_restriction_send_bonus
                                else -> R.string.bonus_restriction_send_restriction
                            },
                        ),
                        onClick = { viewModel.sendTimeAdjustment(childId) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.sending && !state.loading,
                    )
                    state.sendError?.let {
                        Text("${stringResource(R.string.bonus_restriction_send_error_title)} : ${securityErrorText(it)}", color = tokens.danger.toComposeColor())
                    }
                    when (state.ackState) {
                        TimeAckState.IDLE -> Unit
                        TimeAckState.PENDING -> if (!state.sending) {
                            Text(stringResource(R.string.bonus_restriction_ack_pending_title), color = tokens.warning.toComposeColor())
                        }
                        TimeAckState.APPLIED -> Text(
                            stringResource(
                                if (state.lastAction?.mode == TimeAdjustmentMode.RESTRICTION) R.string.bonus_restriction_ack_applied_restriction
                                else R.string.bonus_restriction_ack_applied_bonus,
                            ),
                            color = tokens.success.toComposeColor(),
                        )
                        TimeAckState.FAILED -> if (state.sendError == null) {
                            Text(stringResource(R.string.bonus_restriction_ack_failed_title), color = tokens.danger.toComposeColor())
                        }
                    }
                }
            }
            run {
                Text(stringResource(R.string.bonus_restriction_history_title), style = MaterialTheme.typography.titleMedium, color = tokens.textPrimary.toComposeColor())
            }
            when {
                state.historyLoading && state.history.isEmpty() -> run {
                    Text(stringResource(R.string.bonus_restriction_history_loading), color = tokens.textSecondary.toComposeColor())
                }
                state.historyError -> run {
                    Text(stringResource(R.string.bonus_restriction_history_error), color = tokens.danger.toComposeColor())
                }
                state.history.isEmpty() -> run {
                    Text(stringResource(R.string.bonus_restriction_history_empty_title), color = tokens.textSecondary.toComposeColor())
                }
                else -> state.history.forEach { command ->
                    val app = state.apps.firstOrNull { it.packageName == command.packageName }?.label ?: command.packageName
                    MascotCard {
                        Text(
                            stringResource(
                                R.string.bonus_restriction_history_entry,
                                localTimeLabel(command.createdAt).orEmpty(),
                                timeAdjustmentModeLabel(TimeAdjustmentMode.fromWire(command.mode)),
                                command.minutes ?: 0,
                            ),
                            color = tokens.textPrimary.toComposeColor(),
                        )
                        if (app != null) Text(app, style = MaterialTheme.typography.bodySmall, color = tokens.textSecondary.toComposeColor())
                    }
                }
            }
        }
    }
}

@Composable
private fun timeAdjustmentModeLabel(mode: TimeAdjustmentMode): String = stringResource(
    if (mode == TimeAdjustmentMode.BONUS) R.string.bonus_restriction_chip_bonus else R.string.bonus_restriction_chip_restriction,
)
