/*
 * Shows the pairing screen for one child and drives its pairing code through the view model's
 * `pairing` state. On entry it asks the view model to load the code, and it clears that state when
 * it leaves or when `childId` changes. The central card changes with each state update: a spinner
 * while loading, an error with a retry button, or the code with its expiry time and a QR code. The
 * copy and share helpers work on the state captured in the click lambda. A local formatter turns
 * the server's UTC expiry timestamp into a local clock time.
 */
package com.alririx.parent.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.PairingUiState
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.LONG_FRACTION
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SecondaryTextAction
import com.alririx.parent.ui.components.SoftAction
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * "Pair a phone" screen.
 *
 * Loads the child's pairing code on opening and shows it with a QR code,
 * a short 3-step guide and the copy / share actions. On error,
 * the "Retry" button calls [ParentViewModel.loadPairingCode] again.
 */
@Composable
fun PairingScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    val t = LocalMascotTokens.current
    val context = LocalContext.current
    // A null result is allowed: the heading falls back to the generic text, the top bar has no
    // subtitle, and the share text uses the unknown-child name.
    val childName = viewModel.childById(childId)?.name
    // Lifecycle-aware collection stops reading the flow while the screen is below STARTED, so no
    // recompositions happen in the background.
    val state by viewModel.pairing.collectAsStateWithLifecycle()

    // Keyed on childId, so the load runs on first composition and again whenever a different child
    // is shown. It does not rerun on ordinary recompositions.
    LaunchedEffect(childId) {
        viewModel.loadPairingCode(childId)
    }
    // The dispose callback fires when the screen leaves composition or childId changes, so stale
    // codes from an earlier child are cleared.
    DisposableEffect(childId) {
        onDispose { viewModel.clearPairing() }
    }

    // This is recomputed on every recomposition from the current expiresAt. A null result picks
    // the generic validity text in the code branch below.
    val expiresLabel = formatPairingExpiry(state.expiresAt)

    Column(Modifier.fillMaxSize().background(t.background.toComposeColor())) {
        MascotTopBar(
            title = stringResource(R.string.pairing_title),
            onBack = onBack,
            subtitle = childName,
        )
        // weight(1f) gives this column the space left under the top bar, so only the content
        // scrolls and the bar stays fixed. The navigation-bar padding keeps the last buttons clear
        // of the system bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 10.dp),
        ) {
            // --- Header ---
            val heading = if (childName != null) {
                stringResource(R.string.pairing_heading, childName)
            } else {
                stringResource(R.string.pairing_heading_generic)
            }
            Text(
                heading,
                style = MaterialTheme.typography.displaySmall,
                color = t.textPrimary.toComposeColor(),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.pairing_body),
                style = MaterialTheme.typography.bodyLarge,
                color = t.textSecondary.toComposeColor(),
            )

            Spacer(Modifier.height(20.dp))

            // --- Code + QR card ---
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                color = t.surface.toComposeColor(),
                border = BorderStroke(1.dp, t.outline.toComposeColor().soft(0.5f)),
                tonalElevation = 0.dp,
                shadowElevation = 6.dp,
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(38.dp)
                                .background(t.primary.toComposeColor().soft(0.13f), CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.Filled.Smartphone,
                                contentDescription = null,
                                Modifier.size(19.dp),
                                tint = t.primary.toComposeColor(),
                            )
                        }
                        Spacer(Modifier.width(9.dp))
                        Text(
                            stringResource(R.string.pairing_code_label),
                            style = MaterialTheme.typography.titleMedium,
                            color = t.textPrimary.toComposeColor(),
                        )
                    }
                    Spacer(Modifier.height(16.dp))

                    // The branches are checked in order, so loading wins over a stale error or
                    // code, and an error wins over a code. If none applies, the card shows only
                    // its header row.
                    when {
                        state.loading -> {
                            CircularProgressIndicator(color = t.primary.toComposeColor())
                            Spacer(Modifier.height(10.dp))
                            Text(
                                stringResource(R.string.pairing_loading),
                                style = MaterialTheme.typography.bodySmall,
                                color = t.textSecondary.toComposeColor(),
                            )
                        }
                        state.error != null -> {
                            // `state` is a delegated property, so Kotlin cannot smart-cast
                            // `state.error` after the null check. The value is re-read and
                            // asserted here.
                            val error = state.error!!
                            Text(
                                childActionErrorText(error),
                                style = MaterialTheme.typography.bodyMedium,
                                color = t.danger.toComposeColor(),
                            )
                            Spacer(Modifier.height(12.dp))
                            PrimaryAction(
                                text = stringResource(R.string.pairing_retry),
                                onClick = { viewModel.loadPairingCode(childId) },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        state.code != null -> {
                            // This is the same smart-cast limit as the error branch; checkNotNull
                            // re-reads the property after the when condition has proved it
                            // non-null.
                            val code = checkNotNull(state.code)
                            Text(
                                code,
                                style = MaterialTheme.typography.displaySmall.copy(
                                    fontFamily = FontFamily.Monospace,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 3.sp,
                                ),
                                color = t.primary.toComposeColor(),
                            )
                            Spacer(Modifier.height(8.dp))
                            // For example, a raw expiry of 14:30:00 UTC on a device at UTC+2 shows
                            // as "16:30" inside the pairing_expires_at text.
                            if (expiresLabel != null) {
                                Text(
                                    stringResource(R.string.pairing_expires_at, expiresLabel),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = t.textSecondary.toComposeColor(),
                                )
                            } else {
                                Text(
                                    stringResource(R.string.pairing_validity),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = t.textSecondary.toComposeColor(),
                                )
                            }

                            Spacer(Modifier.height(18.dp))

                            // --- QR ---
                            Text(
                                stringResource(R.string.pairing_qr_label),
                                style = MaterialTheme.typography.labelLarge,
                                color = t.textSecondary.toComposeColor(),
                            )
                            Spacer(Modifier.height(10.dp))
                            // The backing stays fixed white in every theme, while its border still
                            // follows the theme outline colour.
                            Surface(
                                shape = RoundedCornerShape(20.dp),
                                color = Color.White,
                                border = BorderStroke(
                                    1.dp,
                                    t.outline.toComposeColor().soft(0.35f),
                                ),
                                shadowElevation = 2.dp,
                            ) {
                                // The full state is passed, so the QR content reads whatever
                                // fields it needs from the same snapshot as the text code above.
                                PairingQrContent(t, state)
                            }
                            Spacer(Modifier.height(8.dp))
                            Text(
                                stringResource(R.string.pairing_qr_hint),
                                style = MaterialTheme.typography.bodySmall,
                                color = t.textSecondary.toComposeColor(),
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // --- 3-step guide ---
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                color = t.surfaceElevated.toComposeColor(),
                border = BorderStroke(1.dp, t.outline.toComposeColor().soft(0.45f)),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        stringResource(R.string.pairing_steps_title),
                        style = MaterialTheme.typography.titleMedium,
                        color = t.textPrimary.toComposeColor(),
                    )
                    // The step numbers are passed as literals and only shown as badge text; they
                    // do not tie the order to the string resources.
                    PairingStep(1, stringResource(R.string.pairing_step_1), t)
                    PairingStep(2, stringResource(R.string.pairing_step_2), t)
                    PairingStep(3, stringResource(R.string.pairing_step_3), t)
                }
            }

            Spacer(Modifier.height(18.dp))

            // --- Actions: copy / share / later ---
            PrimaryAction(
                text = stringResource(R.string.pairing_copy),
                onClick = { copyCode(context, state) },
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Filled.ContentCopy,
                enabled = state.code != null,
            )
            Spacer(Modifier.height(8.dp))
            SoftAction(
                text = stringResource(R.string.pairing_share),
                onClick = { shareCode(context, childName, state) },
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Filled.Share,
                enabled = state.code != null,
            )
            Spacer(Modifier.height(4.dp))
            // This only calls onDone; it does not clear or cancel the pairing state itself.
            // Clearing happens through the dispose effect once the screen leaves.
            SecondaryTextAction(
                text = stringResource(R.string.pairing_later),
                onClick = onDone,
            )
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Draws one guide row: a filled primary-colour circle holding the step number in onPrimary,
 * followed by the label text.
 */
@Composable
private fun PairingStep(number: Int, label: String, t: ThemeTokens) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(t.primary.toComposeColor(), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                number.toString(),
                style = MaterialTheme.typography.labelSmall,
                color = t.onPrimary.toComposeColor(),
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(10.dp))
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            color = t.textPrimary.toComposeColor(),
        )
    }
}

/**
 * Puts the code on the system clipboard as plain text and confirms it with a short toast. It does
 * nothing when the state has no code.
 */
private fun copyCode(context: Context, state: PairingUiState) {
    val code = state.code ?: return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The first argument is the user-visible clip label; only the code itself goes into the clip
    // content.
    clipboard.setPrimaryClip(ClipData.newPlainText("mascot-kids-pairing", code))
    Toast.makeText(context, R.string.pairing_code_copied, Toast.LENGTH_SHORT).show()
}

/**
 * Builds a localized share message from the child's name and the code, and offers it through the
 * system share chooser.
 */
private fun shareCode(context: Context, childName: String?, state: PairingUiState) {
    val code = state.code ?: return
    // This matches the screen's own fallback when childById returned null, so the share text
    // always has a name to fill in.
    val name = childName ?: context.getString(R.string.alerts_unknown_child)
    val text = context.getString(R.string.pairing_share_text, name, code)
    val intent = Intent(Intent.ACTION_SEND).apply {
        // A plain-text type lets any app that accepts ACTION_SEND text show up in the chooser.
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // Any exception from starting the chooser is discarded. A failed share therefore gives the
    // user no message, unlike copy, which always shows a toast.
    runCatching {
        context.startActivity(
            Intent.createChooser(intent, context.getString(R.string.pairing_share_chooser))
        )
    }
}

/**
 * Formats the UTC ISO-8601 expiry timestamp as local time "HH:mm".
 * Tries several patterns (with/without fractional seconds); returns null if
 * none parses (the UI then falls back to a generic label).
 */
private fun formatPairingExpiry(raw: String?): String? {
    // Null, empty or whitespace-only input skips parsing and returns null, which leads to the
    // generic validity label.
    if (raw.isNullOrBlank()) return null
    // Patterns are tried from most to fewest fraction digits. A timestamp with no fraction fails
    // the first two because they need the '.', and parses with the third.
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
    )
    // SimpleDateFormat reads the whole fraction as milliseconds, so ".123456" would add two minutes:
    // digits past the third are dropped first, as parseServerDate does.
    val text = LONG_FRACTION.replace(raw) { it.groupValues[1] }
    // The first pattern whose parse does not throw wins. Each ParseException becomes null through
    // getOrNull, which moves on to the next pattern. If all three fail, the function returns null.
    val parsed: Date = patterns.firstNotNullOfOrNull { pattern ->
        runCatching {
            // A new formatter is built per attempt, so no SimpleDateFormat instance is shared
            // between calls.
            val format = SimpleDateFormat(pattern, Locale.US).apply {
                // The raw text has no zone applied by these patterns, so it is read as UTC. The
                // resulting Date is an absolute instant that the output formatter can move into
                // local time.
                timeZone = TimeZone.getTimeZone("UTC")
            }
            // DateFormat.parse(String) only needs a leading match, so trailing text such as a zone
            // suffix after the seconds or fraction does not cause a failure.
            format.parse(text)
        }.getOrNull()
    } ?: return null
    // This formatter keeps the default JVM time zone, so the instant shows as device-local 24-hour
    // time. The default locale decides the digits used.
    return SimpleDateFormat("HH:mm", Locale.getDefault()).format(parsed)
}
