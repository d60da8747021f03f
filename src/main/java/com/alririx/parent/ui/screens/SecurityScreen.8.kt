package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// Bar shown while schedule changes are unsaved. It draws a warning surface
// with an icon, two lines of text and a save button whose label depends on
// the saving state.
@Composable
private fun UnsavedScheduleBar(
    saving: Boolean,
    onSave: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val warning = tokens.warning.toComposeColor()
    // navigationBarsPadding keeps the bar's content clear of the system navigation bar.
    Surface(
        modifier = Modifier.navigationBarsPadding(),
        color = warning.soft(0.12f),
        border = BorderStroke(1.dp, warning.soft(0.35f)),
    ) {
        Row(
            Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decorative only (null description); the title text carries the meaning for screen
            // readers.
            Icon(
                Icons.Filled.Warning,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = warning,
            )
            Spacer(Modifier.width(8.dp))
            // Weight 1 gives the text column all width left over after the icon and button, so
            // long text shrinks the column rather than pushing the button off the bar.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.security_schedule_unsaved_title),
                    color = tokens.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    stringResource(R.string.security_schedule_unsaved_body),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.width(8.dp))
            // Disabled while saving, so repeated taps can't start a second save before the first
            // finishes.
            Button(
                onClick = onSave,
                enabled = !saving,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = warning,
                    contentColor = tokens.onPrimary.toComposeColor(),
                ),
            ) { unsavedScheduleBarButtonLabel(saving) }
        }
    }
}

/** Save-button label for [UnsavedScheduleBar] — spinner while persisting, text otherwise. */
@Composable
private fun unsavedScheduleBarButtonLabel(saving: Boolean) {
    // Swapping the text for a spinner while saving signals progress.
    if (saving) {
        // The spinner's colour is set explicitly to onPrimary so it matches the text colour given
        // by the button's contentColor.
        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp,
            color = LocalMascotTokens.current.onPrimary.toComposeColor())
    } else {
        Text(stringResource(R.string.action_save), style = MaterialTheme.typography.labelLarge)
    }
}
