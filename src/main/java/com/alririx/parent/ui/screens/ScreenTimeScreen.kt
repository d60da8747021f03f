package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.shared.model.UsageLimit
import com.alririx.parent.shared.model.UsageLimitsError
import com.alririx.parent.shared.model.usageLimitCoherence
import com.alririx.parent.shared.model.withLimit
import com.alririx.parent.shared.model.withoutLimit
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SoftAction
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * The phone's daily screen-time limits: the global cap and message, and a cap per app (empty means
 * none). Edits stay a draft; a draft that breaks a rule is refused with its message.
 */
@Composable
fun ScreenTimeScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
    onOpenUsage: () -> Unit,
    onOpenRestriction: (packageName: String?, mode: String?) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val state by viewModel.screenTime.collectAsStateWithLifecycle()
    val children by viewModel.children.collectAsStateWithLifecycle()
    val child = children.firstOrNull { it.id == childId }
    LaunchedEffect(childId, child?.device?.id) { viewModel.loadScreenTime(childId) }
    val defaultMessage = stringResource(R.string.screen_time_default_message)
    val draft = state.draft

    Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(title = stringResource(R.string.screen_time_title), subtitle = child?.name, onBack = onBack)
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).navigationBarsPadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            when {
                state.loading && draft == null -> run {
                    Text(stringResource(R.string.screen_time_loading), color = tokens.textSecondary.toComposeColor())
                }
                state.loadError -> run {
                    EmptyState(Icons.Filled.AccessTime, stringResource(R.string.screen_time_load_error_title), stringResource(R.string.screen_time_load_error_body))
                }
                draft == null -> run {
                    Text(stringResource(R.string.bonus_restriction_no_device), color = tokens.textSecondary.toComposeColor())
                }
                else -> {
                    run {
                        MascotCard {
                            Row(
                                Modifier.fillMaxWidth().toggleable(value = draft.enabled) { viewModel.updateScreenTimeDraft(draft.copy(enabled = it)) },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    stringResource(R.string.screen_time_global_switch),
                                    modifier = Modifier.weight(1f),
                                    style = MaterialTheme.typography.titleMedium,
                                    color = tokens.textPrimary.toComposeColor(),
                                )
                                Switch(checked = draft.enabled, onCheckedChange = null)
                            }
                            OutlinedTextField(
                                value = draft.globalDailyMinutes.toString(),
                                onValueChange = { text ->
                                    viewModel.updateScreenTimeDraft(draft.copy(globalDailyMinutes = text.filter(Char::isDigit).take(6).toIntOrNull() ?: 0))
                                },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text(stringResource(R.string.screen_time_global_minutes)) },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true,
                            )
                            OutlinedTextField(
                                value = draft.globalMessage,
                                onValueChange = { viewModel.updateScreenTimeDraft(draft.copy(globalMessage = it)) },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text(stringResource(R.string.screen_time_global_message)) },
                                placeholder = { Text(defaultMessage) },
                            )
                        }
                    }
                    val coherence = usageLimitCoherence(draft)
                    if (coherence.hasWarning) {
                        run {
                            MascotCard {
                                Text(stringResource(R.string.screen_time_coherence_title), style = MaterialTheme.typography.titleSmall, color = tokens.warning.toComposeColor())
                                Text(
                                    stringResource(R.string.screen_time_coherence_sum, coherence.appMinutesTotal, coherence.globalMinutes),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = tokens.textSecondary.toComposeColor(),
                                )
                            }
                        }
                    }
                    run {
                        Text(stringResource(R.string.screen_time_apps_title), style = MaterialTheme.typography.titleMedium, color = tokens.textPrimary.toComposeColor())
                    }
                    val apps = state.apps.filterNot { it.isProtected }
                    if (apps.isEmpty()) {
                        run {
                            Text(stringResource(R.string.screen_time_apps_empty), color = tokens.textSecondary.toComposeColor())
                        }
                    }
                    apps.forEach { app ->
                        val limit = draft.limits.firstOrNull { it.packageName == app.packageName }
                        OutlinedTextField(
                            value = limit?.dailyMinutes?.toString().orEmpty(),
                            onValueChange = { text ->
                                val minutes = text.filter(Char::isDigit).take(6).toIntOrNull()
                                viewModel.updateScreenTimeDraft(
                                    if (minutes == null) draft.withoutLimit(app.packageName)
                                    else draft.withLimit(UsageLimit(app.packageName, minutes, limit?.message.orEmpty(), limit?.enabled ?: true)),
                                )
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(app.label) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                        )
                    }
                    run {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            if (state.dirty) {
                                Text(stringResource(R.string.screen_time_unsaved, state.changeCount), color = tokens.warning.toComposeColor())
                            }
                            state.validationError?.let { Text(usageLimitsErrorText(it), color = tokens.danger.toComposeColor()) }
                            state.saveError?.let {
                                Text("${stringResource(R.string.screen_time_save_error_title)} : ${securityErrorText(it)}", color = tokens.danger.toComposeColor())
                            }
                            PrimaryAction(
                                text = stringResource(R.string.action_save),
                                onClick = { viewModel.saveScreenTime(childId, defaultMessage) },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = state.dirty && !state.saving,
                            )
                        }
                    }
                }
            }
            run {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SoftAction(stringResource(R.string.screen_time_open_stats), onClick = onOpenUsage, modifier = Modifier.fillMaxWidth())
                    SoftAction(stringResource(R.string.bonus_restriction_title), onClick = { onOpenRestriction(null, null) }, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

@Composable
private fun usageLimitsErrorText(error: UsageLimitsError): String = stringResource(
    when (error) {
        UsageLimitsError.GLOBAL_MINUTES_RANGE -> R.string.screen_time_global_minutes_invalid
        UsageLimitsError.GLOBAL_MESSAGE_BLANK -> R.string.screen_time_global_message_required
        UsageLimitsError.DAY_MINUTES_RANGE -> R.string.screen_time_day_minutes_invalid
        UsageLimitsError.APP_MINUTES_RANGE -> R.string.screen_time_app_limit_invalid
        UsageLimitsError.APP_PACKAGE_BLANK -> R.string.screen_time_validation_package
        UsageLimitsError.DUPLICATE_APP -> R.string.screen_time_validation_duplicate
        UsageLimitsError.TOO_MANY_APPS -> R.string.screen_time_validation_too_many
    },
)
