/*
 * Renders the sign-in form for the parent app. It reads auth state and server diagnostics from the
 * view model, keeps the typed email and password locally, and calls login only when both pass
 * local checks and no login is already running. Results come back through the auth state: its
 * loading flag switches the button label and spinner, and its error picks a message. When
 * diagnostics report a problem, a retry button calls checkConnection unless a check is already
 * running. The three functions at the bottom map AuthError and ServerProblem values to string
 * resources.
 */
package com.alririx.parent.ui.screens

import android.util.Patterns
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.ui.AuthError
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.ServerProblem
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Full-screen sign-in gate, shown when the parent is signed out or the session has expired.
 * It also surfaces server diagnostics and offers a connection retry while a problem is reported.
 */
@Composable
fun ConnectionGateScreen(viewModel: ParentViewModel, sessionExpired: Boolean) {
    val tokens = LocalMascotTokens.current
    // Both flows are collected with collectAsStateWithLifecycle, so collection pauses while the
    // screen is below the started state, and each new value recomposes the form.
    val auth by viewModel.auth.collectAsStateWithLifecycle()
    val diagnostics by viewModel.serverDiagnostics.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed email, password and visibility toggle across configuration
    // changes such as rotation.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    val emailValid = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    // The only password rule is length: "1234567" (7 characters) keeps the button disabled and
    // "12345678" enables it. The password is sent exactly as typed.
    val passwordValid = password.length >= 8
    // Folding auth.loading into canSubmit blocks a second login call while the first is still in
    // flight.
    val canSubmit = emailValid && passwordValid && !auth.loading

    // The guard repeats the canSubmit check, so a call while input is invalid or a login is
    // running does nothing. Login receives the values captured in this composition.
    fun submit() {
        if (!canSubmit) return
        viewModel.login(email.trim(), password)
    }

    // Both fields share one colour set, so only the cursor and focused border take the theme's
    // primary colour and all other colours keep the Material defaults.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        cursorColor = tokens.primary.toComposeColor(),
        focusedBorderColor = tokens.primary.toComposeColor(),
    )

    // The inset paddings come before verticalScroll, so the scroll viewport sits inside the system
    // bars and keyboard. The 24/28 dp padding comes after it and scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor())
            .statusBarsPadding()
            .navigationBarsPadding()
            // Keep the form above the soft keyboard on short screens.
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // This badge is decorative: the warning colour passed through soft(0.14f) fills the circle
        // behind the icon, and the icon has no content description.
        Box(
            modifier = Modifier
                .size(86.dp)
                .background(tokens.warning.toComposeColor().soft(0.14f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(38.dp),
                tint = tokens.warning.toComposeColor(),
            )
        }
        Spacer(Modifier.height(18.dp))
        // sessionExpired only chooses between the two title resources here and the two body
        // resources below. The rest of the form is the same either way.
        Text(
            text = stringResource(
                if (sessionExpired) R.string.gate_session_expired_title else R.string.gate_signed_out_title,
            ),
            color = tokens.textPrimary.toComposeColor(),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(
                if (sessionExpired) R.string.gate_session_expired_body else R.string.gate_signed_out_body,
            ),
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))

        // The email keyboard turns off auto-capitalisation and shows a Next action instead of
        // Done.
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.auth_email)) },
            leadingIcon = { Icon(Icons.Filled.Email, contentDescription = null) },
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next,
            ),
            singleLine = true,
            colors = fieldColors,
        )
        Spacer(Modifier.height(12.dp))
        // The password is masked by PasswordVisualTransformation unless passwordVisible is true.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.auth_password)) },
            leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            trailingIcon = {
                IconButton(onClick = { passwordVisible = !passwordVisible }) {
                    // The icon shows the opposite state, and its description names the action a
                    // tap will perform: hide while the password is visible, show while it is
                    // masked.
                    Icon(
                        imageVector = if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = stringResource(
                            if (passwordVisible) R.string.auth_password_hide else R.string.auth_password_show,
                        ),
                    )
                }
            },
            singleLine = true,
            colors = fieldColors,
        )

        // This line appears only while auth.error is non-null, in the danger colour, above any
        // diagnostics block.
        auth.error?.let { error ->
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(authErrorText(error)),
                color = tokens.danger.toComposeColor(),
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }

        // The diagnostics block appears only when hasProblem is set, and its title and body both
        // come from diagnostics.problem.
        if (diagnostics.hasProblem) {
            Spacer(Modifier.height(14.dp))
            Text(
                text = stringResource(serverProblemTitle(diagnostics.problem)),
                color = tokens.warning.toComposeColor(),
                style = MaterialTheme.typography.titleSmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(serverProblemBody(diagnostics.problem)),
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
            // While a check is running, a label replaces the retry button, so no second check can
            // be started from this screen until checking clears.
            if (diagnostics.checking) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = stringResource(R.string.connection_checking),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
            } else {
                TextButton(onClick = viewModel::checkConnection) {
                    Text(stringResource(R.string.connection_try_again))
                }
            }
        }

        Spacer(Modifier.height(20.dp))
        // The label switches to the signing-in text while loading. Because enabled follows
        // canSubmit, the button is also disabled during that time.
        PrimaryAction(
            text = stringResource(if (auth.loading) R.string.gate_signing_in else R.string.gate_sign_in),
            onClick = ::submit,
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Filled.Lock,
            enabled = canSubmit,
        )
        // The spinner is drawn under the button only while a login is in progress.
        if (auth.loading) {
            Spacer(Modifier.height(12.dp))
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = tokens.primary.toComposeColor(),
                strokeWidth = 2.5.dp,
            )
        }
    }
}

/**
 * Maps the view-model's [AuthError] to a string resource shown on the gate.
 */
fun authErrorText(error: AuthError): Int = when (error) {
    // Three different failures share one generic message, so the gate never says which of them
    // occurred.
    AuthError.INVALID_CREDENTIALS,
    AuthError.EMAIL_TAKEN,
    AuthError.INVALID_INPUT,
    -> R.string.gate_error_invalid
    // Rate limiting reuses the auth_error_rate_limited string rather than a gate-specific one.
    AuthError.RATE_LIMITED -> R.string.auth_error_rate_limited
    AuthError.NETWORK -> R.string.gate_error_network
    AuthError.SERVER -> R.string.gate_error_server
    AuthError.UNKNOWN -> R.string.gate_error_unknown
}

/**
 * The when is exhaustive over ServerProblem, so adding a constant breaks compilation until it is
 * mapped here. NONE still needs a title even though the screen shows titles only when hasProblem
 * is set.
 */
fun serverProblemTitle(problem: ServerProblem): Int = when (problem) {
    ServerProblem.NONE -> R.string.connection_online
    ServerProblem.NETWORK -> R.string.connection_offline_title
    ServerProblem.SERVER -> R.string.connection_server_title
    ServerProblem.SESSION -> R.string.connection_session_title
    ServerProblem.UNKNOWN -> R.string.connection_unknown_title
}

/**
 * This mapping pairs one-to-one with serverProblemTitle. When a problem kind is added, update both
 * so the title and body stay consistent.
 */
fun serverProblemBody(problem: ServerProblem): Int = when (problem) {
    ServerProblem.NONE -> R.string.connection_online_body
    ServerProblem.NETWORK -> R.string.connection_offline_body
    ServerProblem.SERVER -> R.string.connection_server_body
    ServerProblem.SESSION -> R.string.connection_session_body
    ServerProblem.UNKNOWN -> R.string.connection_unknown_body
}
