/*
 * Composable function object that renders a partner offer's title as a one-line label in the
 * theme's warning color. Because it implements the composable function type, an instance can be
 * passed wherever composable content is expected.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alririx.parent.shared.model.PartnerOffer
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

internal class NearbyOfferLabel(
    private val offer: PartnerOffer,
    private val tokens: ThemeTokens,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Titles longer than 200 dp are cut with an ellipsis. widthIn comes before padding, so the
        // padding sits inside that 200 dp cap rather than adding to it.
        Text(
            text = offer.title,
            modifier = Modifier
                .widthIn(max = 200.dp)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            color = tokens.warning.toComposeColor(),
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
