/*
 * Turns launch and re-delivered intents into a DeepLink held in a state flow, which the Compose
 * tree collects alongside the view model's theme tokens. onCreate parses the first intent before
 * setContent. onNewIntent replaces the flow value, so the running UI recomposes without recreating
 * the activity. Alert intents carry either a ready link string or separate id extras, which are
 * rebuilt into an alririx alert URI and then go through the same parser as plain data URIs.
 */
package com.alririx.parent

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.push.ParentPushDeepLinks
import com.alririx.parent.ui.DeepLink
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.theme.MascotTheme
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.compose.viewmodel.koinViewModel

class MainActivity : AppCompatActivity() {
  /**
   * Each parse overwrites this value, null included, so an intent without a recognised link clears
   * the previous one.
   */
  private val deepLink = MutableStateFlow<DeepLink?>(null)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()
    deepLink.value = parseDeepLink(intent)
    setContent {
      val viewModel = koinViewModel<ParentViewModel>()
      val tokens by viewModel.activeTokens.collectAsStateWithLifecycle()
      val link by deepLink.collectAsStateWithLifecycle()
      MascotTheme(tokens = tokens) {
        MainContent(
          viewModel = viewModel,
          activity = this,
          deepLink = link,
        )
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
    deepLink.value = parseDeepLink(intent)
  }

  private fun parseDeepLink(intent: Intent?): DeepLink? {
    if (intent == null) return null
    if (intent.action == ACTION_OPEN_ALERT) {
      // An explicit deep_link extra wins. Without it the link is rebuilt from alert_id, and a
      // missing alert_id ends in null.
      val raw = intent.getStringExtra(EXTRA_DEEP_LINK) ?: buildAlertLink(intent) ?: return null
      return parseUriLink(raw)
    }
    return parseUriLink(intent.data?.toString())
  }

  private fun parseUriLink(raw: String?): DeepLink? {
    if (raw.isNullOrBlank()) return null
    // Push targets are tried first and always open the alerts view. Each parse gets the current
    // time as its nonce.
    ParentPushDeepLinks.parse(raw)?.let { target ->
      return DeepLink(
        view = "alerts",
        nonce = System.currentTimeMillis(),
        alertId = target.alertId,
        childId = target.childId,
        deviceId = target.deviceId,
      )
    }
    val uri = runCatching { Uri.parse(raw) }.getOrNull() ?: return null
    return when {
      uri.scheme == "alririx" && uri.host == "family" ->
        DeepLink(view = uri.getQueryParameter("view"), nonce = System.currentTimeMillis())
      else -> null
    }
  }

  private fun buildAlertLink(intent: Intent): String? {
    val alertId = intent.getStringExtra("alert_id") ?: return null
    val uri = Uri.Builder()
      .scheme("alririx")
      .authority("alert")
      .appendPath(alertId)
      .apply {
        intent.getStringExtra("child_id")?.let { appendQueryParameter("child", it) }
        intent.getStringExtra("device_id")?.let { appendQueryParameter("device", it) }
      }
      .build()
    return uri.toString()
  }

  companion object {
    const val ACTION_OPEN_ALERT = "OPEN_ALERT"
    private const val EXTRA_DEEP_LINK = "deep_link"
  }
}
