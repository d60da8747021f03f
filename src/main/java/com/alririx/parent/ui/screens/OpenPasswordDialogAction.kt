/*
 * Wraps a call to openPasswordDialog in a function object that carries the view model and every
 * password-related state holder. A composable can then keep it as a plain () -> Unit click
 * handler.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.MutableState
import com.alririx.parent.ui.ParentViewModel

internal class OpenPasswordDialogAction(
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
    private val showPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Each call forwards the stored references unchanged, so openPasswordDialog works on the same
     * MutableState instances that the screen reads.
     */
    override fun invoke() {
        openPasswordDialog(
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
}
