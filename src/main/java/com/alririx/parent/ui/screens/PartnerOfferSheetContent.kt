/*
 * Shows one PartnerOffer as a vertically scrolling sheet body. The object is itself a composable
 * lambda, so callers can pass it anywhere a @Composable () -> Unit slot is expected. Invoking it
 * lays out a header with a badge and close button, then the title, partner name and a 16:9 visual.
 * After those come optional blocks (description, end date, terms, actions) that appear only when
 * the offer carries that data. Colors come from the given ThemeTokens, the stored Context goes to
 * the URL, dial and directions helpers when an action is tapped, and onClose is called from the
 * close button.
 */
package com.alririx.parent.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.PartnerOffer
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.components.SoftAction
import com.alririx.parent.ui.theme.toComposeColor

// Scrollable body of the partner offer sheet.
internal class PartnerOfferSheetContent(
    private val offer: PartnerOffer,
    private val tokens: ThemeTokens,
    private val context: Context,
    private val onClose: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // verticalScroll comes before the paddings, so the 18dp side and bottom padding scroll
        // with the content. navigationBarsPadding comes last and adds the system bar inset beneath
        // that padding, so the last button can scroll clear of the bar.
        Column(
            modifier = Modifier 
                .verticalScroll(rememberScrollState()) 
                .padding(horizontal = 18.dp) 
                .padding(
                    bottom = 18.dp,
                    top = 12.dp
                 ) 
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                PartnerBadge(offer)
                
                // The weighted spacer takes all width left in the header row, pushing the close
                // button to the far end.
                Spacer(modifier = Modifier.weight(1f))
                
                IconButton(onClick = onClose) { 
                    Icon(Icons.Filled.Close, contentDescription = null, tint = tokens.textPrimary.toComposeColor())
                }
            }
            
            Spacer(Modifier.height(10.dp)) 
            Text(offer.title, color = tokens.textPrimary.toComposeColor(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) 
            Spacer(Modifier.height(4.dp)) 
            // A single line with an ellipsis keeps a long partner name from growing the header.
            Text(offer.partnerName, color = tokens.textSecondary.toComposeColor(), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium) 
            Spacer(Modifier.height(12.dp))
            
            // fillMaxWidth followed by aspectRatio sets the height to width × 9/16, so a 320dp
            // wide sheet gives a 180dp tall visual; clip then rounds whatever OfferVisual draws.
            OfferVisual(
                offer = offer,
                modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(20.dp)) ,
            )
            
            // isNullOrBlank skips null, empty and whitespace-only text; orEmpty below only
            // satisfies the nullable type, since null is already excluded here.
            if (!offer.description.isNullOrBlank()) { 
                Spacer(Modifier.height(14.dp)) 
                Text(offer.description.orEmpty(), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.bodyMedium) 
            }
            
            // endsAt is null when the offer has no end date, and then the whole row and its spacer
            // are left out; otherwise the formatted date is placed into the offer_ends_on string.
            val endsAt = offer.endsAt?.let { formatOfferDate(it) }
            if (endsAt != null) { 
                Spacer(Modifier.height(10.dp)) 
                Row(verticalAlignment = Alignment.CenterVertically) { 
                    Icon(Icons.Filled.Schedule, null, Modifier.size(16.dp), tint = OFFER_GOLD) 
                    Spacer(Modifier.width(6.dp)) 
                    Text(stringResource(R.string.offer_ends_on, endsAt), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall) 
                } 
            }
            
            // Terms follow the same blank rule and sit on a rounded surface-colored card with 12dp
            // inner padding.
            if (!offer.terms.isNullOrBlank()) { 
                Spacer(Modifier.height(12.dp)) 
                Surface(
                    shape = RoundedCornerShape(14.dp), 
                    color = tokens.surface.toComposeColor(),
                    content = { Text(offer.terms.orEmpty(), modifier = Modifier.padding(12.dp), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall) }
                ) 
            }
            
            Spacer(Modifier.height(16.dp))
            // The flags are computed once and reused both for the row guard and for each button,
            // so the row and its gaps exist only if at least one action does.
            val hasSite = !offer.ctaUrl.isNullOrBlank()
            val hasPhone = !offer.phone.isNullOrBlank()
            
            if (hasSite || hasPhone) { 
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) { 
                    // Each action has weight 1f: with both present they split the row equally
                    // around the 8dp gap, and with one it takes the full width.
                    if (hasSite) { 
                        // A non-blank ctaLabel wins; a blank or missing one falls back to the
                        // default site label.
                        SoftAction(offer.ctaLabel?.takeIf { it.isNotBlank() } ?: stringResource(R.string.offer_action_site), { openOfferUrl(context, offer.ctaUrl) }, Modifier.weight(1f), Icons.Filled.Language) 
                    }
                    if (hasPhone) { 
                        SoftAction(stringResource(R.string.offer_action_call), { dialOffer(context, offer.phone) }, Modifier.weight(1f), Icons.Filled.Call) 
                    } 
                } 
            }
            
            // The route button is driven by hasLocation alone, so it can appear even when the
            // site/call row is absent, and it always spans the full width.
            if (offer.hasLocation) {
                Spacer(Modifier.height(8.dp))
                SoftAction(stringResource(R.string.offer_action_route), { openOfferDirections(context, offer) }, Modifier.fillMaxWidth(), Icons.Filled.Directions)
            }
        }
    }
}
