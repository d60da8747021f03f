/*
 * Picks a label for one orbit bubble and passes it to FocusActionBubble, along with whether the
 * bubble is current, whether it shows an alert, and what a click does.
 */
package com.alririx.parent.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.alririx.parent.shared.model.PlanEntitlements

@Composable
internal fun FocusBubbleContent(
    spec: OrbitSpec,
    plan: PlanEntitlements,
    bubbleScale: Float,
    index: Int,
    topIndex: Int,
    unreadAlerts: Int,
    otherChildren: Int,
    onOthers: () -> Unit,
    onOpenEntry: (String) -> Unit
) {
    // The label comes from the spec's string resource when labelRes is nonzero, otherwise from the
    // plan's feature label for the key, otherwise from the raw key itself.
    val label = if (spec.labelRes != 0) stringResource(spec.labelRes) else plan.features[spec.key]?.label ?: spec.key
    FocusActionBubble(
        spec = spec,
        label = label,
        bubbleScale = bubbleScale,
        isCurrent = index == topIndex,
        hasAlerts = spec.key == "alerts" && unreadAlerts > 0,
        otherChildren = otherChildren,
        onClick = { if (spec.key == "others") onOthers() else onOpenEntry(spec.key) }
    )
}
