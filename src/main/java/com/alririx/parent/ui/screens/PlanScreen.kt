/*
 * Builds the screen that shows the active plan. It collects the children list from the view model
 * and reads the plan, then works out the child limit and whether surveillance is included. It
 * draws a top bar above a lazy list of cards in a fixed order: hero, usage, features header,
 * features, an optional surveillance offer, purchase, and a source footer. onBack goes only to the
 * top bar, and onOpenFeature goes only to the surveillance offer card.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.alririx.parent.R
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.shared.model.PlanEntitlements
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotEyebrow
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SoftAction
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Active plan screen: children limit and included features, with a `MascotTopBar` header
 * (back + title/subtitle).
 */

/**
 * Known feature: its canonical key and the label shown.
 */
internal data class PlanFeatureEntry(val key: String, val labelRes: Int)

/**
 * Pairs each canonical feature key with its label resource, in display order; "content" and
 * "contents" are separate keys with separate labels.
 */
internal val PlanFeatureEntries = listOf(
    PlanFeatureEntry("location", R.string.feature_location),
    PlanFeatureEntry("trips", R.string.feature_trips),
    PlanFeatureEntry("alerts", R.string.feature_alerts),
    PlanFeatureEntry("camera", R.string.feature_camera),
    PlanFeatureEntry("mic", R.string.feature_mic),
    PlanFeatureEntry("protection", R.string.feature_protection),
    PlanFeatureEntry("screen_time", R.string.feature_screen_time),
    PlanFeatureEntry("content", R.string.feature_content),
    PlanFeatureEntry("contents", R.string.feature_contents),
    PlanFeatureEntry("catalog", R.string.feature_catalog),
    PlanFeatureEntry("surveillance", R.string.feature_surveillance),
)

@Composable
fun PlanScreen(
    viewModel: ParentViewModel,
    onBack: () -> Unit,
    /** Opens a feature's detail by its canonical key (e.g. "surveillance"). */
    onOpenFeature: (String) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    /**
     * Recomposes whenever the children list emits, and collection follows the lifecycle, so the
     * count in the usage card stays current while the screen is visible.
     */
    val children by viewModel.children.collectAsStateWithLifecycle()
    /**
     * With childrenLimit null and three registered children, limit becomes 3, so the hero and
     * usage cards both receive a limit equal to the current count.
     */
    val plan = viewModel.plan

    // The limit comes from the plan's childrenLimit; without one, the number of registered children.
    val limit = plan.childrenLimit ?: children.size
    // Surveillance comes from the active plan; if it is not included, activating it is offered.
    val surveillanceIncluded = plan.isEnabled("surveillance")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The trailing lambda is empty, so the top bar gets no extra actions; only back, title and
        // the demo subtitle are shown.
        MascotTopBar(
            title = stringResource(R.string.plan_title),
            onBack = onBack,
            subtitle = stringResource(R.string.plan_subtitle_demo),
        ) {
        }

        // weight(1f) lets the list take the height left below the top bar inside the Column
        // instead of overlapping it.
        LazyColumn(
            modifier = Modifier.fillMaxSize().weight(1f),
            contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // —— Hero / plan card ——
            item(key = "hero") {
                Surface(
                    shape = RoundedCornerShape(28.dp),
                    color = tokens.scrim.toComposeColor(),
                    shadowElevation = 8.dp,
                ) {
                    // The hero card receives only the derived limit, not the children count.
                    PlanHeroCard(tokens, limit)
                }
            }

            // —— Plan usage and included features ——
            item(key = "usage") { UsageCard(tokens, limit, children.size) }
            item(key = "features_header") { SectionEyebrow(stringResource(R.string.plan_features_header)) }
            // Receives the whole plan object so it can decide per feature what to show.
            item(key = "features") { FeaturesCard(tokens, plan) }

            // The offer card is added only when the plan lacks surveillance; its stable key keeps
            // the other items' identities unchanged when it appears or disappears.
            if (!surveillanceIncluded) {
                item(key = "surveillance") { SurveillanceUpsellCard(tokens, onOpenFeature) }
            }

            // —— Plan purchase ——
            item(key = "purchase") { PurchasePlanCard(tokens) }

            item(key = "source") {
                // A small, centered, muted footer line that spans the full width and closes the
                // list.
                Text(
                    text = stringResource(R.string.plan_source_backend),
                    color = tokens.textSecondary.toComposeColor(),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/** The plan's name and how many children it covers, on the dark scrim of the hero card. */
@Composable
private fun PlanHeroCard(tokens: ThemeTokens, limit: Int) {
    Column(Modifier.fillMaxWidth().padding(20.dp)) {
        MascotEyebrow(stringResource(R.string.plan_subtitle_demo), tokens = tokens)
        Spacer(Modifier.height(6.dp))
        Text(
            stringResource(R.string.plan_name_family),
            color = tokens.onPrimary.toComposeColor(),
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            stringResource(R.string.plan_hero_body, limit),
            color = tokens.onPrimary.toComposeColor().soft(0.8f),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun UsageCard(tokens: ThemeTokens, limit: Int, childCount: Int) {
    MascotCard(tokens = tokens, contentPadding = PaddingValues(0.dp)) { PlanUsageContent(limit, tokens, childCount) }
}

@Composable
private fun SectionEyebrow(text: String) = MascotEyebrow(text, tokens = LocalMascotTokens.current, modifier = Modifier.padding(start = 4.dp))

@Composable
private fun FeaturesCard(tokens: ThemeTokens, plan: PlanEntitlements) {
    MascotCard(tokens = tokens, contentPadding = PaddingValues(0.dp)) { PlanFeatureList(tokens, plan) }
}

/** Offered when the plan lacks surveillance: opens the feature's page. */
@Composable
private fun SurveillanceUpsellCard(tokens: ThemeTokens, onOpenFeature: (String) -> Unit) {
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = tokens.warning.toComposeColor().soft(0.12f),
        border = BorderStroke(1.dp, tokens.warning.toComposeColor().soft(0.3f)),
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Text(stringResource(R.string.feature_surveillance), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text(stringResource(R.string.plan_surveillance_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(10.dp))
            SoftAction(stringResource(R.string.plan_surveillance_cta), { onOpenFeature("surveillance") }, Modifier.fillMaxWidth(), Icons.Filled.Lock)
        }
    }
}

/** Buying a plan is not offered yet: the button stays disabled under its note. */
@Composable
private fun PurchasePlanCard(tokens: ThemeTokens) {
    MascotCard(tokens = tokens) {
        Text(stringResource(R.string.plan_purchase_note), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(10.dp))
        PrimaryAction(stringResource(R.string.plan_choose_cta), onClick = {}, modifier = Modifier.fillMaxWidth(), enabled = false)
    }
}
