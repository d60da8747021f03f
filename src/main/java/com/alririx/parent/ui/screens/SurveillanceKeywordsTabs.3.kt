package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.ui.SurveillanceSearchesUiState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

@Composable
private fun SurveillanceSearchesSummaryCard(state: SurveillanceSearchesUiState) {
    val tokens = LocalMascotTokens.current
    MascotCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(soft(tokens.primary.toComposeColor(), 0.16f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The content description is null because the title text beside the icon already
                // carries the meaning, so accessibility services skip the icon.
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = tokens.primary.toComposeColor()
                )
            }
            Spacer(Modifier.width(10.dp))
            // Weight 1f gives the title all width left after the 40dp badge and 10dp gap, so long
            // translations wrap instead of pushing the badge.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.surveillance_searches_summary_title, state.days),
                style = MaterialTheme.typography.titleSmall,
                color = tokens.textPrimary.toComposeColor()
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both stats take weight 1f, so total and flagged split the row width equally whatever
            // their digit counts.
            SurveillanceStat(
                value = state.summary.total,
                label = stringResource(R.string.surveillance_searches_stat_total),
                modifier = Modifier.weight(1f)
            )
            SurveillanceStat(
                value = state.summary.withKeywordHit,
                label = stringResource(R.string.surveillance_searches_stat_flagged),
                modifier = Modifier.weight(1f)
            )
        }
        Spacer(Modifier.height(8.dp))
        // The nine counts fill the breakdown string's placeholders by position, so this argument
        // order must match the resource's placeholder order in every locale, and adding a source
        // means changing both together.
        Text(
            text = stringResource(
                R.string.surveillance_searches_breakdown,
                state.summary.youtube,
                state.summary.tiktok,
                state.summary.instagram,
                state.summary.facebook,
                state.summary.snapchat,
                state.summary.whatsapp,
                state.summary.gmail,
                state.summary.chrome,
                state.summary.other
            ),
            style = MaterialTheme.typography.bodySmall,
            color = tokens.textSecondary.toComposeColor()
        )
    }
}
