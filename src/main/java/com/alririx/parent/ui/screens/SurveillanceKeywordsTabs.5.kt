package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.model.SurveillanceSearch
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

@Composable
fun SurveillanceStat(value: Int, label: String, modifier: Modifier = Modifier) {
    val t = LocalMascotTokens.current
    Column(modifier = modifier) {
        Text(
            value.toString(),
            style = MaterialTheme.typography.titleMedium,
            color = t.textPrimary.toComposeColor(),
        )
        // Labels stay on one line, so stats placed side by side keep the same height.
        Text(
            label,
            style = MaterialTheme.typography.bodySmall,
            color = t.textSecondary.toComposeColor(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun SurveillanceSearchCard(search: SurveillanceSearch) {
    val t = LocalMascotTokens.current
    MascotCard {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            TonePill(
                searchAppLabel(search.app),
                t.secondary.toComposeColor().soft(0.16f),
                t.secondary.toComposeColor(),
            )
            if (search.hasKeywordHit) {
                // The gap is added only with the flagged pill, so a lone app pill has no trailing
                // space.
                Spacer(Modifier.width(6.dp))
                TonePill(
                    stringResource(R.string.surveillance_searches_flagged_pill),
                    t.danger.toComposeColor().soft(0.16f),
                    t.danger.toComposeColor(),
                )
            }
            // The weighted spacer takes all spare width, pushing the date to the row's far end
            // whatever the pill count.
            Spacer(Modifier.weight(1f))
            // A null date label leaves the row's end empty.
            surveillanceDateLabel(search.occurredAt)?.let {
                Text(it, style = MaterialTheme.typography.bodySmall,
                    color = t.textSecondary.toComposeColor())
            }
        }
        Spacer(Modifier.height(6.dp))
        // A blank or whitespace-only query shows a dash instead of an empty line; longer queries
        // stop at three lines.
        Text(
            search.queryText.ifBlank { "\u2014" },
            style = MaterialTheme.typography.titleSmall,
            color = t.textPrimary.toComposeColor(),
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        // This line depends on keywordHit being non-null, while the flagged pill depends on
        // hasKeywordHit; the two are read separately.
        search.keywordHit?.let { hit ->
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.surveillance_searches_hit_label, hit.matchedTerm),
                style = MaterialTheme.typography.bodySmall,
                color = t.danger.toComposeColor(),
            )
        }
    }
}
