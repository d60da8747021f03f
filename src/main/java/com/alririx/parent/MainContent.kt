package com.alririx.parent

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.alririx.parent.ui.DeepLink
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.RootScreen

/**
 * The activity's content: the root screen, which routes each deep link once. A consumed link is
 * also dropped from the activity's intent, so that a recreated activity does not route it again.
 */
@Composable
fun MainContent(viewModel: ParentViewModel, activity: ComponentActivity, deepLink: DeepLink?) {
  var consumedNonce by rememberSaveable { mutableStateOf<Long?>(null) }
  RootScreen(
    viewModel = viewModel,
    deepLink = deepLink?.takeIf { it.nonce != consumedNonce },
    onDeepLinkConsumed = {
      consumedNonce = deepLink?.nonce
      activity.intent = Intent(Intent.ACTION_MAIN)
    },
  )
}
