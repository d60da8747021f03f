package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.SurveillanceKeywordHit
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// ── Alertes ──

@Composable
fun SurveillanceAlertCard(
    hit: SurveillanceKeywordHit,
    reviewing: Boolean,
    actionsEnabled: Boolean,
    onReview: (SurveillanceKeywordHit, String) -> Unit,
) {
    val t = LocalMascotTokens.current
    // Any severity other than "critical" or "warning", including unknown values, falls back to the
    // secondary color.
    val severityColor = toComposeColor(
        when (hit.severity) {
            "critical" -> t.danger
            "warning" -> t.warning
            else -> t.secondary
        },
    )
    MascotCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TonePill(keywordSeverityLabel(hit.severity), severityColor.soft(0.16f), severityColor)
            Spacer(Modifier.width(6.dp))
            TonePill(
                keywordCategoryLabel(hit.category),
                toComposeColor(t.secondary).soft(0.16f),
                toComposeColor(t.secondary),
            )
            // This weighted spacer takes the leftover width, pushing the date to the end of the
            // row.
            Spacer(Modifier.weight(1f))
            // When surveillanceDateLabel returns null, no date is shown and the row keeps only the
            // pills.
            surveillanceDateLabel(hit.occurredAt)?.let {
                Text(it, color = toComposeColor(t.textSecondary), style = MaterialTheme.typography.bodySmall)
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = "« ${hit.matchedTerm} »",
            color = toComposeColor(t.textPrimary),
            style = MaterialTheme.typography.titleSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = keywordHitSourceLabel(hit),
            color = toComposeColor(t.textSecondary),
            style = MaterialTheme.typography.bodySmall,
        )
        // The spacer sits inside the check so a blank excerpt leaves no extra gap.
        if (hit.excerpt.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = hit.excerpt,
                color = toComposeColor(t.textSecondary),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TonePill(
                reviewStatusLabel(hit.reviewStatus),
                toComposeColor(t.surfaceElevated),
                toComposeColor(t.textSecondary),
            )
            Spacer(Modifier.weight(1f))
            // While a review request is in flight, the spinner replaces all three actions, so no
            // second status can be sent for this hit until it finishes.
            if (reviewing) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = toComposeColor(t.primary))
            } else {
                // Each action is disabled when the hit already has that status, so onReview only
                // fires for an actual change; actionsEnabled can turn all three off at once.
                ReviewAction(
                    text = stringResource(R.string.surveillance_alerts_confirm),
                    enabled = actionsEnabled && hit.reviewStatus != "confirmed",
                ) { onReview(hit, "confirmed") }
                ReviewAction(
                    text = stringResource(R.string.surveillance_alerts_false_positive),
                    enabled = actionsEnabled && hit.reviewStatus != "false_positive",
                ) { onReview(hit, "false_positive") }
                ReviewAction(
                    text = stringResource(R.string.surveillance_alerts_mark_new),
                    enabled = actionsEnabled && hit.reviewStatus != "new",
                ) { onReview(hit, "new") }
            }
        }
    }
}
