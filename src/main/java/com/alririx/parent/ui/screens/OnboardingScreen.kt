/*
 * Runs first-start onboarding as Compose UI. A saveable entry value picks one of three screens:
 * the role choice, the child-app install steps, or the parent flow. In the parent flow the current
 * step is not stored. It is worked out on each recomposition from the signed-in user, the child
 * list in the ViewModel and a local "child done" flag, so a successful sign-in moves the screen
 * forward by itself. The first child's details stay in saveable locals until the notifications
 * step, where either button hands them to completeOnboarding together with the locale tag.
 */
package com.alririx.parent.ui.screens

import android.Manifest
import android.os.Build
import android.util.Patterns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.i18n.LocaleController
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.AuthError
import com.alririx.parent.ui.AuthMode
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotEyebrow
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SecondaryTextAction
import com.alririx.parent.ui.components.SoftAction
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/** The parent's steps: the account, the first child (skipped when the account has children), notifications. */
private const val PARENT_STEPS = 3

/**
 * First start: who uses this phone (ROLE); on a child's phone, how to install the child app
 * (CHILD_INSTALL); for a parent (PARENT), the account, the first child and notifications, after
 * which [ParentViewModel.completeOnboarding] ends the onboarding.
 */
@Composable
fun OnboardingScreen(viewModel: ParentViewModel) {
    // Theme colours come from the composition local, and each step below receives them as a
    // parameter.
    val tokens = LocalMascotTokens.current
    // rememberSaveable keeps the chosen screen across configuration changes, and every fresh start
    // opens on ROLE.
    var entry by rememberSaveable { mutableStateOf(OnboardingEntry.ROLE) }
    // The auth mode lives here, not inside AccountStep, so the role buttons can preset it: the
    // parent card chooses REGISTER and the login link chooses LOGIN.
    var mode by rememberSaveable { mutableStateOf(AuthMode.REGISTER) }

    // The bar and keyboard insets are applied before verticalScroll, which shrinks the scroll
    // viewport. The 22/24 dp padding comes after it, so that padding scrolls with the content.
    Column(
        Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor())
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each branch places its children straight into this Column, so the 12 dp spacing applies
        // between every element of every step.
        when (entry) {
            OnboardingEntry.ROLE -> RoleStep(
                tokens,
                onParent = { mode = AuthMode.REGISTER; entry = OnboardingEntry.PARENT },
                onChild = { entry = OnboardingEntry.CHILD_INSTALL },
                onLogin = { mode = AuthMode.LOGIN; entry = OnboardingEntry.PARENT },
            )
            // Going back only changes the screen; nothing else is reset.
            OnboardingEntry.CHILD_INSTALL -> InstallStep(tokens) { entry = OnboardingEntry.ROLE }
            // Going back leaves mode unchanged, which causes no harm because both role buttons
            // that lead here set mode again before switching.
            OnboardingEntry.PARENT -> ParentSteps(viewModel, tokens, mode, { mode = it }) { entry = OnboardingEntry.ROLE }
        }
    }
}

/**
 * Places its elements straight into the caller's Column instead of wrapping them in its own
 * container.
 */
@Composable
private fun RoleStep(tokens: ThemeTokens, onParent: () -> Unit, onChild: () -> Unit, onLogin: () -> Unit) {
    MascotEyebrow(stringResource(R.string.role_eyebrow), tokens)
    Text(stringResource(R.string.role_title), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.headlineMedium)
    Text(stringResource(R.string.role_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyLarge)
    RoleCard(tokens, Icons.Filled.FamilyRestroom, stringResource(R.string.role_parent_title), stringResource(R.string.role_parent_body), onParent)
    RoleCard(tokens, Icons.Filled.ChildCare, stringResource(R.string.role_child_title), stringResource(R.string.role_child_body), onChild)
    SecondaryTextAction(stringResource(R.string.role_login_link), onLogin)
    Text(stringResource(R.string.role_footer), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun RoleCard(tokens: ThemeTokens, icon: ImageVector, title: String, body: String, onClick: () -> Unit) {
    // The whole card is one click target.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(22.dp),
        color = tokens.surface.toComposeColor(),
        border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.5f)),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon sits centred in a 44 dp circle, and its null content description keeps it
            // out of accessibility output so only the texts are read.
            Box(Modifier.size(44.dp).background(tokens.primary.toComposeColor().soft(0.13f), CircleShape), contentAlignment = Alignment.Center) {
                Icon(icon, null, Modifier.size(22.dp), tint = tokens.primary.toComposeColor())
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the width left after the icon and spacer, so long
            // body text wraps instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(title, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleMedium)
                Text(body, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun InstallStep(tokens: ThemeTokens, onBack: () -> Unit) {
    MascotEyebrow(stringResource(R.string.install_eyebrow), tokens)
    Text(stringResource(R.string.install_title), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.headlineMedium)
    Text(stringResource(R.string.install_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyLarge)
    MascotCard(tokens = tokens) {
        Text(stringResource(R.string.install_steps_title), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleMedium)
        // The numbers are added in code from the index, giving "1. ", "2. " and "3. ", so the step
        // strings themselves hold no numbering.
        listOf(R.string.install_step_1, R.string.install_step_2, R.string.install_step_3).forEachIndexed { index, step ->
            Spacer(Modifier.height(8.dp))
            Text("${index + 1}. ${stringResource(step)}", color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
        }
    }
    SecondaryTextAction(stringResource(R.string.general_back), onBack)
}

/**
 * Shows the three parent steps and owns the first-child form state that is only sent when
 * onboarding completes.
 */
@Composable
private fun ParentSteps(
    viewModel: ParentViewModel,
    tokens: ThemeTokens,
    mode: AuthMode,
    onModeChange: (AuthMode) -> Unit,
    onBack: () -> Unit,
) {
    // The context is needed only to read the current locale tag for completeOnboarding.
    val context = LocalContext.current
    val auth by viewModel.auth.collectAsStateWithLifecycle()
    val onboarding by viewModel.onboarding.collectAsStateWithLifecycle()
    val children by viewModel.children.collectAsStateWithLifecycle()
    // This flag moves the flow from step 2 to step 3, because the child is not saved until the end
    // and so the children list stays empty.
    var childDone by rememberSaveable { mutableStateOf(false) }
    var childName by rememberSaveable { mutableStateOf("") }
    var birthYear by rememberSaveable { mutableStateOf("") }
    // Read from prefs only on first composition, so later prefs changes do not override the theme
    // the parent picked.
    var themeId by rememberSaveable { mutableStateOf(viewModel.prefs.value.childTheme) }

    // Called from both notification buttons and from the permission callback. A birth year of ""
    // becomes null and "2015" becomes 2015. If step 2 was skipped, the name and year are still at
    // their empty start values.
    fun complete() {
        viewModel.markNotificationsAsked()
        viewModel.completeOnboarding(childName.trim(), birthYear.toIntOrNull(), themeId, LocaleController.currentTag(context))
    }
    // Either answer to the system's question ends the onboarding.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { complete() }

    // Example: no user gives 1, whatever the children state. A user with no children and childDone
    // false gives 2. A user whose account already has children goes straight to 3, and so does one
    // who has just pressed Continue.
    val step = when {
        auth.user == null -> 1
        !childDone && children.isEmpty() -> 2
        else -> 3
    }
    // The header is filled with the current step and the fixed total of three, even when step 2 is
    // skipped.
    Text(stringResource(R.string.onboarding_step, step, PARENT_STEPS), color = tokens.primary.toComposeColor(), style = MaterialTheme.typography.labelLarge)
    when (step) {
        1 -> AccountStep(viewModel, tokens, mode, onModeChange, onBack)
        2 -> {
            // Declared inside the step-2 branch, so the error flag is dropped once the flow moves
            // to step 3.
            var nameError by rememberSaveable { mutableStateOf(false) }
            Text(stringResource(R.string.onboarding_child_title), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.headlineMedium)
            Text(stringResource(R.string.onboarding_child_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyLarge)
            // Any edit clears the name error at once; it only comes back on the next Continue.
            OutlinedTextField(
                value = childName,
                onValueChange = { childName = it; nameError = false },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.onboarding_child_name)) },
                isError = nameError,
                supportingText = if (nameError) { { Text(stringResource(R.string.onboarding_child_name_required)) } } else null,
                singleLine = true,
            )
            // Keeps only digits and at most four of them, so typing or pasting "20a15x9" leaves
            // "2015". No range is checked here.
            OutlinedTextField(
                value = birthYear,
                onValueChange = { birthYear = it.filter(Char::isDigit).take(4) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.onboarding_child_birth_year)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            Text(stringResource(R.string.onboarding_child_theme), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chip for the selected theme is filled with that theme's own primary colour.
                // Every chip uses its theme colour as the border, so each option shows its colour
                // even when not selected.
                viewModel.themes.forEach { theme ->
                    val selected = theme.id == themeId
                    Surface(
                        modifier = Modifier.clickable { themeId = theme.id },
                        shape = RoundedCornerShape(50),
                        color = if (selected) theme.primary.toComposeColor() else tokens.surface.toComposeColor(),
                        border = BorderStroke(1.dp, theme.primary.toComposeColor()),
                    ) {
                        Text(
                            theme.label,
                            Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                            color = (if (selected) theme.onPrimary else tokens.textPrimary).toComposeColor(),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
            // Only the name is required; "   " counts as blank and shows the error. Birth year may
            // stay empty and becomes null later.
            PrimaryAction(stringResource(R.string.general_continue), {
                nameError = childName.isBlank()
                if (!nameError) childDone = true
            }, Modifier.fillMaxWidth())
        }
        else -> {
            // Step 3 asks about notifications. It is also where the onboarding is saved, which is
            // why the save error and progress indicator appear here.
            Box(Modifier.size(64.dp).background(tokens.primary.toComposeColor().soft(0.13f), CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.NotificationsActive, null, Modifier.size(30.dp), tint = tokens.primary.toComposeColor())
            }
            Text(stringResource(R.string.onboarding_notifications_title), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.headlineMedium)
            Text(stringResource(R.string.onboarding_notifications_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyLarge)
            // The error stays on screen, and either button can be pressed again because complete()
            // simply runs again.
            if (onboarding.error) {
                Text(stringResource(R.string.onboarding_save_error), color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.bodySmall)
            }
            PrimaryAction(
                stringResource(R.string.onboarding_notifications_allow),
                {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU).
                    // Earlier versions have nothing to ask, so complete() runs at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permission.launch(Manifest.permission.POST_NOTIFICATIONS)
                    else complete()
                },
                Modifier.fillMaxWidth(),
                enabled = !onboarding.saving,
            )
            // "Later" skips the system dialog but still marks notifications as asked and completes
            // the onboarding.
            SecondaryTextAction(stringResource(R.string.onboarding_notifications_later), ::complete, enabled = !onboarding.saving)
            // Both buttons are disabled while saving, so a second tap cannot send
            // completeOnboarding twice.
            if (onboarding.saving) CircularProgressIndicator(color = tokens.primary.toComposeColor())
        }
    }
}

/** Create the account or sign in to one; the fields are checked here before the server is asked. */
@Composable
private fun AccountStep(
    viewModel: ParentViewModel,
    tokens: ThemeTokens,
    mode: AuthMode,
    onModeChange: (AuthMode) -> Unit,
    onBack: () -> Unit,
) {
    // Collects the same auth flow as ParentSteps. When the user appears there, this step leaves
    // composition.
    val auth by viewModel.auth.collectAsStateWithLifecycle()
    var displayName by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Hides validation errors until the first submit, so an empty form does not start out red.
    var checked by rememberSaveable { mutableStateOf(false) }
    // Recomputed on every recomposition. The email is trimmed before matching; the password is
    // not. Example: "abc1234" has 7 characters and counts as short.
    val emailInvalid = !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    val passwordShort = password.length < 8

    Text(stringResource(R.string.onboarding_account_title), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.headlineMedium)
    Text(stringResource(R.string.onboarding_account_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyLarge)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // One tab per AuthMode constant. Any mode other than REGISTER gets the login label.
        AuthMode.entries.forEach { tab ->
            val selected = tab == mode
            Surface(
                modifier = Modifier.clickable { onModeChange(tab); checked = false },
                shape = RoundedCornerShape(50),
                color = if (selected) tokens.primary.toComposeColor() else tokens.surface.toComposeColor(),
            ) {
                Text(
                    stringResource(if (tab == AuthMode.REGISTER) R.string.auth_tab_register else R.string.auth_tab_login),
                    Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    color = (if (selected) tokens.onPrimary else tokens.textPrimary).toComposeColor(),
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
    // The display name is shown only when registering. It is not validated and is passed on
    // untrimmed.
    if (mode == AuthMode.REGISTER) {
        OutlinedTextField(
            value = displayName,
            onValueChange = { displayName = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.auth_display_name)) },
            singleLine = true,
        )
    }
    // The email error appears only after a submit, and it updates live as the user types because
    // emailInvalid is recomputed.
    OutlinedTextField(
        value = email,
        onValueChange = { email = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.auth_email)) },
        isError = checked && emailInvalid,
        supportingText = if (checked && emailInvalid) { { Text(stringResource(R.string.auth_email_invalid)) } } else null,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        singleLine = true,
    )
    OutlinedTextField(
        value = password,
        onValueChange = { password = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.auth_password)) },
        isError = checked && passwordShort,
        supportingText = if (checked && passwordShort) { { Text(stringResource(R.string.auth_password_too_short)) } } else null,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
    )
    // Server-side failures from the ViewModel appear below the fields, separately from the local
    // field checks.
    auth.error?.let {
        Text(stringResource(authErrorMessage(it)), color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.bodySmall)
    }
    PrimaryAction(
        stringResource(if (mode == AuthMode.REGISTER) R.string.auth_submit_register else R.string.auth_submit_login),
        {
            // Set before the checks so a failed submit still reveals which field is wrong.
            checked = true
            // The loading check repeats the button's enabled state, so a tap that arrives while a
            // request is running is ignored.
            if (!emailInvalid && !passwordShort && !auth.loading) {
                // The email is trimmed to match the check above, and the password is sent exactly
                // as typed.
                if (mode == AuthMode.REGISTER) viewModel.register(email.trim(), password, displayName)
                else viewModel.login(email.trim(), password)
            }
        },
        Modifier.fillMaxWidth(),
        enabled = !auth.loading,
    )
    Text(stringResource(R.string.auth_privacy_note), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
    // Returns to the role choice; the typed values are lost when this step leaves composition.
    SoftAction(stringResource(R.string.general_back), onBack, Modifier.fillMaxWidth())
}

/** Unlike the gate, the onboarding tells which of the account errors happened. */
private fun authErrorMessage(error: AuthError): Int = when (error) {
    // This when is an expression with no else, so it must cover every AuthError; a new constant
    // will not compile until it is given a message.
    AuthError.INVALID_CREDENTIALS -> R.string.auth_error_invalid_credentials
    AuthError.EMAIL_TAKEN -> R.string.auth_error_email_taken
    AuthError.INVALID_INPUT -> R.string.auth_error_invalid_input
    AuthError.RATE_LIMITED -> R.string.auth_error_rate_limited
    AuthError.NETWORK -> R.string.auth_error_network
    AuthError.SERVER -> R.string.auth_error_server
    AuthError.UNKNOWN -> R.string.auth_error_unknown
}
