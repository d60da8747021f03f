package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R
import com.alririx.parent.ui.ChildActionError

/** The text of an action error on a child's device (video history, surveillance). */
@Composable
internal fun childActionErrorMessage(error: ChildActionError): String = stringResource(
    when (error) {
        ChildActionError.INVALID_INPUT -> R.string.child_action_error_invalid
        ChildActionError.RATE_LIMITED -> R.string.child_action_error_rate
        ChildActionError.NETWORK -> R.string.child_action_error_network
        ChildActionError.SERVER -> R.string.child_action_error_server
        ChildActionError.SESSION -> R.string.child_action_error_session
        ChildActionError.UNKNOWN -> R.string.child_action_error_unknown
    },
)
