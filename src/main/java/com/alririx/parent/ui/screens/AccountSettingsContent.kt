/*
 * Renders the account part of settings as a vertical list of link rows, chosen from the current
 * authentication state. AccountSettingsContent is a composable function object: the caller builds
 * it with the view model and state holders it owns, then invokes it inside composition. The rows
 * only write into those holders, either through OpenPasswordDialogAction for the password row or
 * by setting showLogoutDialog directly. So any dialog they open must be drawn by the code that
 * owns the same holders.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.ui.AuthUiState
import com.alririx.parent.ui.ParentViewModel

/**
 * All state is hoisted. The holders are passed in, not created here, so their values outlive this
 * object as long as the caller keeps passing the same instances.
 */
internal class AccountSettingsContent(
    private val viewModel: ParentViewModel,
    private val currentPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val currentPasswordVisible: MutableState<Boolean>,
    private val newPasswordVisible: MutableState<Boolean>,
    private val confirmPasswordVisible: MutableState<Boolean>,
    private val passwordBlankError: MutableState<Boolean>,
    private val passwordLengthError: MutableState<Boolean>,
    private val passwordMismatch: MutableState<Boolean>,
    private val showPasswordDialog: MutableState<Boolean>,
    private val authState: State<AuthUiState>,
    private val showLogoutDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reading authState.value during composition subscribes this column to it, so a change
            // in the signed-in user recomposes the column and can switch between the two branches.
            val user = authState.value.user
            if (user != null) {
                // The profile row only shows the user's name and email. Its click handler is a
                // remembered empty lambda.
                SettingsLinkRow(
                    icon = Icons.Filled.AccountCircle,
                    title = user.displayName,
                    subtitle = user.email,
                    onClick = remember { {} }
                )
                // remember with these keys keeps one OpenPasswordDialogAction across
                // recompositions and builds a new one only when the view model or one of the
                // listed holders changes. This gives the row a stable click handler.
                SettingsLinkRow(
                    icon = Icons.Filled.Security,
                    title = stringResource(R.string.settings_password_title),
                    subtitle = stringResource(R.string.settings_password_subtitle),
                    onClick = remember(
                        viewModel,
                        currentPassword,
                        newPassword,
                        confirmPassword,
                        currentPasswordVisible,
                        newPasswordVisible,
                        confirmPasswordVisible,
                        passwordBlankError,
                        passwordLengthError,
                        passwordMismatch,
                        showPasswordDialog
                    ) {
                        OpenPasswordDialogAction(
                            viewModel = viewModel,
                            currentPassword = currentPassword,
                            newPassword = newPassword,
                            confirmPassword = confirmPassword,
                            currentPasswordVisible = currentPasswordVisible,
                            newPasswordVisible = newPasswordVisible,
                            confirmPasswordVisible = confirmPasswordVisible,
                            passwordBlankError = passwordBlankError,
                            passwordLengthError = passwordLengthError,
                            passwordMismatch = passwordMismatch,
                            showPasswordDialog = showPasswordDialog
                        )
                    }
                )
                // The logout row only sets showLogoutDialog to true, and no sign-out happens here.
                // Its lambda is remembered without keys, so it always writes to the holder
                // captured on first composition.
                SettingsLinkRow(
                    icon = Icons.Filled.Lock,
                    title = stringResource(R.string.settings_logout),
                    subtitle = stringResource(R.string.settings_account_connected, user.displayName),
                    onClick = remember { { showLogoutDialog.value = true } },
                    isDangerous = true
                )
            } else {
                // With no user, one disabled row is shown. hasSession true picks the offline title
                // and false picks the signed-out title, while the subtitle is the same in both
                // cases.
                SettingsLinkRow(
                    icon = Icons.Filled.AccountCircle,
                    title = stringResource(
                        if (authState.value.hasSession) R.string.settings_account_offline
                        else R.string.settings_account_signed_out
                    ),
                    subtitle = stringResource(R.string.settings_account_signed_out_subtitle),
                    onClick = remember { {} },
                    isEnabled = false
                )
            }
        }
    }
}
