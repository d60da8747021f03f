/*
 * Builds a scrollable help screen with a top bar, an intro card, a fixed list of
 * question-and-answer cards, a privacy card, a diagnostics card with a copy button, and a footer.
 * Every visible text is resolved from string resources during composition, so it follows the
 * current locale. The four diagnostics lines are formatted once per composition, and that one list
 * feeds both the on-screen lines and the clipboard text, so the two always match. A saveable flag
 * flips after a copy and switches the button label, and going back is left to the caller through
 * onBack.
 */
package com.alririx.parent.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alririx.parent.R
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotEyebrow
import com.alririx.parent.ui.components.MascotSecondaryButton
import com.alririx.parent.ui.components.MascotSectionLabel
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor
import androidx.annotation.StringRes

/**
 * List order is display order, and the cards are keyed by index, so inserting an entry in the
 * middle shifts the keys of every later card. Each pair must name two existing string resources,
 * or the references to R will not compile.
 */
private val HelpFaqs = listOf(
    HelpFaq(R.string.help_faq_pair_q, R.string.help_faq_pair_a),
    HelpFaq(R.string.help_faq_position_q, R.string.help_faq_position_a),
    HelpFaq(R.string.help_faq_notifications_q, R.string.help_faq_notifications_a),
    HelpFaq(R.string.help_faq_profile_q, R.string.help_faq_profile_a),
    HelpFaq(R.string.help_faq_offline_q, R.string.help_faq_offline_a),
    HelpFaq(R.string.help_faq_privacy_q, R.string.help_faq_privacy_a),
)

/**
 * Fills the screen, and hands back navigation to the caller, who gets onBack as soon as the top
 * bar's back control is used.
 */
@Composable
fun HelpScreen(onBack: () -> Unit) {
    val tokens = LocalMascotTokens.current
    val context = LocalContext.current
    // rememberSaveable keeps the flag through configuration changes such as rotation, and nothing
    // here sets it back to false, so the label stays in its copied form while the screen remains
    // composed.
    var copied by rememberSaveable { mutableStateOf(false) }

    // Diagnostics lines shown on the screen and copied to the clipboard on request.
    val diagnostics = listOf(
        stringResource(R.string.help_diagnostics_version, "0.2.0"),
        stringResource(R.string.help_diagnostics_env, "dev"),
        stringResource(R.string.help_diagnostics_android, Build.VERSION.RELEASE),
        stringResource(R.string.help_diagnostics_device, Build.MANUFACTURER.replaceFirstChar { it.uppercase() }, Build.MODEL),
    )

    // Local function that closes over context, diagnostics and copied; joining with "\n" turns the
    // four lines into one text with three line breaks, and the clip is labelled with the app name.
    fun copyDiagnostics() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), diagnostics.joinToString("\n")))
        // Writing this state triggers a recomposition, which is what swaps the button label in the
        // diagnostics card.
        copied = true
    }

    // Outer layout: the top bar keeps its own height, and the list below it takes whatever space
    // is left.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        MascotTopBar(
            title = stringResource(R.string.help_title),
            onBack = onBack,
            subtitle = stringResource(R.string.help_subtitle),
        )
        // weight(1f) gives the list the height left under the top bar, and navigationBarsPadding
        // keeps the last items, including the footer, above the system navigation bar.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
                .navigationBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Fixed string keys let the lazy list tell items apart across recompositions; each key
            // must stay unique among all items in this list.
            item(key = "intro") {
                MascotCard(tokens = tokens) {
                    MascotEyebrow(stringResource(R.string.help_intro_eyebrow), tokens = tokens)
                    Text(
                        text = stringResource(R.string.help_intro_title),
                        color = tokens.textPrimary.toComposeColor(),
                        fontSize = 15.sp,
                        lineHeight = 21.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        text = stringResource(R.string.help_intro_body),
                        color = tokens.textSecondary.toComposeColor(),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )
                }
            }

            // ── FAQ ───────────────────────────────────────────────────────────
            item(key = "faq_header") { MascotSectionLabel(stringResource(R.string.help_faq_section)) }
            // Keys are built from the index, giving "faq_0" through "faq_5" for the six entries,
            // which cannot collide with the named keys of the other items.
            items(HelpFaqs.size, key = { "faq_$it" }) { index ->
                val faq = HelpFaqs[index]
                // FAQ cards pass 12 for padding, while the other cards use MascotCard's own
                // default.
                MascotCard(tokens = tokens, paddingDp = 12) {
                    Text(
                        text = stringResource(faq.questionRes),
                        color = tokens.textPrimary.toComposeColor(),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        text = stringResource(faq.answerRes),
                        color = tokens.textSecondary.toComposeColor(),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )
                }
            }

            // ── Privacy policy ────────────────────────────────────────────────
            item(key = "privacy_header") { MascotSectionLabel(stringResource(R.string.help_privacy_section)) }
            item(key = "privacy") {
                MascotCard(tokens = tokens) {
                    Text(
                        text = stringResource(R.string.help_privacy_item_1),
                        color = tokens.textSecondary.toComposeColor(),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )
                    Text(
                        text = stringResource(R.string.help_privacy_item_2),
                        color = tokens.textSecondary.toComposeColor(),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )
                    Text(
                        text = stringResource(R.string.help_privacy_item_3),
                        color = tokens.textSecondary.toComposeColor(),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )
                    // The last privacy line is drawn in the outline colour at 9sp, so it reads as
                    // a muted note under the first three lines.
                    Text(
                        text = stringResource(R.string.help_privacy_item_4),
                        color = tokens.outline.toComposeColor(),
                        fontSize = 9.sp,
                        lineHeight = 13.sp,
                    )
                }
            }

            // ── Diagnostics ───────────────────────────────────────────────────
            item(key = "diagnostics_header") { MascotSectionLabel(stringResource(R.string.help_diagnostics_section)) }
            item(key = "diagnostics") {
                MascotCard(tokens = tokens) {
                    Text(
                        text = stringResource(R.string.help_diagnostics_hint),
                        color = tokens.textSecondary.toComposeColor(),
                        fontSize = 10.sp,
                        lineHeight = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    // Each diagnostics line is its own Text, showing the same strings that
                    // copyDiagnostics joins for the clipboard.
                    diagnostics.forEach { line ->
                        Text(
                            text = line,
                            color = tokens.textPrimary.toComposeColor(),
                            fontSize = 10.sp,
                            lineHeight = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    // The label is picked from copied on each recomposition; each tap calls
                    // copyDiagnostics again, so repeated taps rewrite the clipboard with the same
                    // text.
                    MascotSecondaryButton(
                        label = stringResource(if (copied) R.string.help_diagnostics_copied else R.string.help_diagnostics_copy),
                        onClick = { copyDiagnostics() },
                        tokens = tokens,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // Centred, full-width footer; it is the last item, so the list's 28dp bottom padding
            // sits below it.
            item(key = "footer") {
                Text(
                    text = stringResource(R.string.help_footer),
                    color = tokens.textSecondary.toComposeColor(),
                    fontSize = 9.sp,
                    lineHeight = 13.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Holds resource ids only, not text; the strings are looked up with stringResource when a card
 * composes, so a locale change shows up without rebuilding the list.
 */
private data class HelpFaq(@StringRes val questionRes: Int, @StringRes val answerRes: Int)
