/*
 * Wraps the child detail feature list in a MascotCard and turns each feature entry into a row
 * whose click opens the matching screen. The outer function only forwards its parameters to the
 * card body. The body reads the view model's plan once and uses it both to decide whether a row is
 * locked and as a value passed to each row. Callbacks scoped to a child receive child.id, while
 * placeholder rows pass the feature key instead.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composable
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotCard

@Composable
private fun ChildDetailMascotItem(
    features: List<ChildFeatureEntry>,
    viewModel: ParentViewModel,
    onOpenPlan: () -> Unit,
    onOpenMap: (String) -> Unit,
    child: DemoChild,
    onOpenPlaces: (String) -> Unit,
    onOpenTrips: (String) -> Unit,
    onOpenAlerts: () -> Unit,
    onOpenFeature: (String) -> Unit,
    tokens: ThemeTokens,
) {
    MascotCard(
        content = {
            ChildDetailMascotCardBody(
                features = features,
                viewModel = viewModel,
                onOpenPlan = onOpenPlan,
                onOpenMap = onOpenMap,
                child = child,
                onOpenPlaces = onOpenPlaces,
                onOpenTrips = onOpenTrips,
                onOpenAlerts = onOpenAlerts,
                onOpenFeature = onOpenFeature,
                tokens = tokens,
            )
        },
    )
}

/** Feature rows of the child detail card; each row opens its target for this child. */
@Composable
private fun ChildDetailMascotCardBody(
    features: List<ChildFeatureEntry>,
    viewModel: ParentViewModel,
    onOpenPlan: () -> Unit,
    onOpenMap: (String) -> Unit,
    child: DemoChild,
    onOpenPlaces: (String) -> Unit,
    onOpenTrips: (String) -> Unit,
    onOpenAlerts: () -> Unit,
    onOpenFeature: (String) -> Unit,
    tokens: ThemeTokens,
) {
    // The plan is read once, so every row built in this pass gets the same plan value.
    val plan = viewModel.plan
    // A row is locked only when it targets PLAN, the feature is not installed for this child, and
    // the plan does not enable its key. For example, a PLAN feature installed for this child stays
    // unlocked even if the plan lacks it, and a MAP row is never locked.
    features.forEach { feature ->
        ChildFeatureRow(
            feature = feature,
            locked = feature.target == FeatureTarget.PLAN && !viewModel.isInstalled(feature.key, child.id) && !plan.isEnabled(feature.key),
            plan = plan,
            onClick = {
                when (feature.target) {
                    FeatureTarget.MAP -> onOpenMap(child.id)
                    FeatureTarget.PLACES -> onOpenPlaces(child.id)
                    // The plan and alerts screens open without a child id.
                    FeatureTarget.PLAN -> onOpenPlan()
                    FeatureTarget.TRIPS -> onOpenTrips(child.id)
                    FeatureTarget.ALERTS -> onOpenAlerts()
                    // Placeholder features are identified by their feature key, not by the child
                    // id.
                    FeatureTarget.PLACEHOLDER -> onOpenFeature(feature.key)
                }
            },
        )
    }
}
