package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.ui.SurveillanceAlertsUiState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Cabeçalho do módulo de vigilância com toggle entre as duas sub-abas:
 *  - **Alertas**
 *  - **Palavras-chave**
 *
 * O badge no botão de Alertas mostra a contagem quando alertsCount >= 1.
 */
@Composable
fun SurveillanceKeywordsTabs(
    tab: SurveillanceKeywordsTab,
    alertsCount: Int,
    onTabChange: (SurveillanceKeywordsTab) -> Unit,
) {
    // Colors are resolved from the theme tokens on each recomposition, so a theme change recolors
    // the tabs without extra state.
    val tokens = LocalMascotTokens.current
    val primary = toComposeColor(tokens.primary)
    val divider = toComposeColor(tokens.outline)

    // A zero-radius rounded shape gives a square-cornered outline around the whole tab row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, divider, RoundedCornerShape(0.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The list order sets the left-to-right tab order. Each entry gets an equal weight(1f)
        // slot, so a third pair would split the width in thirds.
        listOf(
            SurveillanceKeywordsTab.ALERTS to R.string.surveillance_keywords_tab_alerts,
            SurveillanceKeywordsTab.KEYWORDS to R.string.surveillance_keywords_tab_keywords,
        ).forEach { (value, labelRes) ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onTabChange(value) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The text color is the only selection cue inside the row: primary for the
                    // selected tab and textPrimary for the other.
                    Text(
                        text = stringResource(labelRes),
                        color = if (tab == value) primary else toComposeColor(tokens.textPrimary),
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // A zero or negative count hides the badge and its spacer, so the label stays
                    // centered in its slot.
                    if (value == SurveillanceKeywordsTab.ALERTS && alertsCount > 0) {
                        Spacer(Modifier.width(6.dp))
                        // The 999.dp radius exceeds any badge height and is clamped to half the
                        // size, which gives a pill that widens with the digit count.
                        Box(
                            modifier = Modifier
                                .background(
                                    color = soft(primary, 0.18f),
                                    shape = RoundedCornerShape(999.dp),
                                )
                                .padding(horizontal = 7.dp, vertical = 1.dp),
                        ) {
                            // The count is not capped, so 120 renders as "120".
                            Text(
                                text = alertsCount.toString(),
                                color = primary,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                            )
                        }
                    }
                }
            }
        }
    }
    // This box is emitted after the Row, so the caller's layout places it. It exists only while
    // Alerts is selected.
    if (tab == SurveillanceKeywordsTab.ALERTS) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp),
        )
    }
}

// ───────────────────────────────── Alerts tab ─────────────────────────────────

/**
 * Card de resumo dos alertas: título com o período em dias e uma linha
 * com os totais (total, críticos, avisos, novos).
 */
@Composable
private fun SurveillanceAlertsSummaryCard(state: SurveillanceAlertsUiState) {
    val tokens = LocalMascotTokens.current
    MascotCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(soft(toComposeColor(tokens.warning), 0.16f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative, and the title text beside it carries the meaning.
                Icon(
                    imageVector = Icons.Filled.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = toComposeColor(tokens.warning),
                )
            }
            Spacer(Modifier.width(10.dp))
            // state.days fills the format argument of the title resource. weight(1f) gives the
            // title the width left after the 40dp circle and 10dp spacer.
            Text(
                text = stringResource(R.string.surveillance_alerts_summary_title, state.days),
                modifier = Modifier.weight(1f),
                color = toComposeColor(tokens.textPrimary),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        Spacer(Modifier.height(12.dp))
        // The four stats share the width equally after three 12dp gaps. For example, a 336dp row
        // gives (336 − 36) / 4 = 75dp each.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            SurveillanceStat(
                state.summary.total,
                stringResource(R.string.surveillance_alerts_stat_total),
                Modifier.weight(1f),
            )
            SurveillanceStat(
                state.summary.critical,
                stringResource(R.string.surveillance_alerts_stat_critical),
                Modifier.weight(1f),
            )
            SurveillanceStat(
                state.summary.warning,
                stringResource(R.string.surveillance_alerts_stat_warning),
                Modifier.weight(1f),
            )
            SurveillanceStat(
                state.summary.new,
                stringResource(R.string.surveillance_alerts_stat_new),
                Modifier.weight(1f),
            )
        }
    }
}
