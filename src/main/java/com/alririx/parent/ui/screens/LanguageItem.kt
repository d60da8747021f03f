/*
 * Builds a lazy-list item that draws a rounded, outlined card where the user picks the app
 * language. The caller passes theme tokens, the language options, the active language tag and a
 * Context, and the returned lambda captures all of them. The card stacks an explanatory text, one
 * LanguageRow per option and a closing note. Tapping a row whose tag differs from the current one
 * hands that tag and the captured context to LocaleController.setLanguage.
 */
package com.alririx.parent.ui.screens

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.i18n.LocaleController
import com.alririx.parent.shared.model.LanguageOption
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Returns the content rather than drawing it, so it can be passed straight to a lazy list's item
 * call and runs in that item's scope.
 */
@Composable
internal fun languageItem(
    tokens: ThemeTokens,
    languages: List<LanguageOption>,
    currentTag: String,
    context: Context,
): @Composable LazyItemScope.() -> Unit =
    {
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = tokens.surface.toComposeColor(),
            border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.50f)),
        ) {
            Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    stringResource(R.string.settings_language_body),
                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 3.dp),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(4.dp))
                // A row is selected only when its tag exactly equals currentTag, so a tag matching
                // no option marks no row; an empty list leaves just the two texts.
                languages.forEach { option ->
                    val selected = option.tag == currentTag
                    // The click handler is remembered, keyed on option, currentTag and context, so
                    // each row keeps the same lambda until one of them changes; tapping the
                    // already selected row does nothing.
                    LanguageRow(option, selected, remember(option, currentTag, context) { { if (option.tag != currentTag) LocaleController.setLanguage(context, option.tag) } })
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.settings_language_note),
                    modifier = Modifier.padding(horizontal = 5.dp),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
