package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.ui.components.SecondaryTextAction
import com.alririx.parent.ui.theme.localMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

@Composable
fun SurveillanceLoadMore(loading: Boolean, errorText: String?, actionText: String, onLoadMore: () -> Unit) {
    val tokens = localMascotTokens.current
    Column(modifier = Modifier.fillMaxWidth()) {
        // While loading, only the spinner is drawn, so the action cannot be tapped again and any
        // earlier error stays hidden until the request ends.
        if (loading) {
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = tokens.primary.toComposeColor())
            }
        } else {
            // The error sits above the action, so the same action serves as the retry; null draws
            // neither the text nor the gap.
            if (errorText != null) {
                Text(errorText, color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(4.dp))
            }
            SecondaryTextAction(actionText, onLoadMore)
        }
    }
}

@Composable
internal fun searchAppLabel(app: String): String {
    // Matching is exact and case-sensitive; any other key, including an empty or differently cased
    // one, gets the generic "other" label.
    return when (app) {
        "chrome" -> stringResource(R.string.surveillance_searches_app_chrome)
        "youtube" -> stringResource(R.string.surveillance_searches_app_youtube)
        "tiktok" -> stringResource(R.string.surveillance_searches_app_tiktok)
        "instagram" -> stringResource(R.string.surveillance_searches_app_instagram)
        "gmail" -> stringResource(R.string.surveillance_searches_app_gmail)
        "snapchat" -> stringResource(R.string.surveillance_searches_app_snapchat)
        "facebook" -> stringResource(R.string.surveillance_searches_app_facebook)
        "whatsapp" -> stringResource(R.string.surveillance_searches_app_whatsapp)
        else -> stringResource(R.string.surveillance_searches_app_other)
    }
}
