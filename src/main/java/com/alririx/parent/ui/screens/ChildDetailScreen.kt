/*
 * Shows one child's detail page. The screen finds the child by id in the view model's children
 * flow and keeps only that child's alerts from the alerts flow. It then builds a lazy list of
 * keyed sections: a hero card, the last position, the feature list, recent alerts, device status
 * and a manage button. The screen keeps no state of its own. Everything comes from the collected
 * flows, and every tap goes out through a navigation callback. Feature rows route by their
 * FeatureTarget, and only rows whose target is PLAN can be drawn locked. When the id matches no
 * child, a not-found page with only a back action is shown instead.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Battery5Bar
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.ScreenShare
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.SignalCellularConnectedNoInternet0Bar
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.data.ChildStatus
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.model.Alert
import com.alririx.parent.shared.model.PlanEntitlements
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.ChildAvatar
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotOutlinedButton
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SectionHeader
import com.alririx.parent.ui.components.alertIcon
import com.alririx.parent.ui.components.alertKindLabel
import com.alririx.parent.ui.components.alertTitle
import com.alririx.parent.ui.components.relativeTime
import com.alririx.parent.ui.components.statusLabel
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.components.childAgeLabel
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Entry point for the child page. Each callback that takes a String receives the child's id,
 * except onOpenFeature, which receives the feature key of a PLACEHOLDER row (for example
 * "camera"). onOpenAlerts and onOpenPlan take no argument.
 */
@Composable
fun ChildDetailScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
    onOpenMap: (String) -> Unit,
    onOpenAlerts: () -> Unit,
    onOpenDevice: (String) -> Unit,
    onOpenPlaces: (String) -> Unit,
    onOpenTrips: (String) -> Unit,
    onOpenFeature: (String) -> Unit,
    onOpenPlan: () -> Unit,
    onManageChild: (String) -> Unit,
) {
    // App-wide theme tokens that colour the page. They are separate from childTokens below, which
    // only style the avatar.
    val t = LocalMascotTokens.current
    // collectAsStateWithLifecycle recomposes the screen on every emission and stops collecting
    // while the lifecycle is below STARTED, so the page always reflects the latest list.
    val children by viewModel.children.collectAsStateWithLifecycle()
    val alerts by viewModel.alerts.collectAsStateWithLifecycle()
    // If ids repeat, the first match wins. A missing id gives null and sends the screen down the
    // not-found branch.
    val child = children.firstOrNull { it.id == childId }

    // This also covers a child that disappears from the flow while the page is open: the next
    // recomposition swaps to this placeholder.
    if (child == null) {
        Column(Modifier.fillMaxSize().background(t.background.toComposeColor())) {
            MascotTopBar(title = stringResource(R.string.child_not_found_title), onBack = onBack)
            // The weight makes the box fill the height left under the top bar, so the message is
            // centred in the remaining space.
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    stringResource(R.string.child_not_found_body),
                    modifier = Modifier.padding(24.dp),
                    color = t.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
        // Returning here lets everything below treat child as non-null through a smart cast.
        return
    }
    // Per-child tokens. They are only passed to the hero card, which uses them for the avatar.
    val childTokens = viewModel.tokensFor(child)
    // May be null, in which case the hero card leaves out the age line entirely.
    val ageLabel = childAgeLabel(child.ageYears)
    // Keeps the flow's order, and the alerts section takes the first three of this list. Reorder
    // the flow and the shown alerts change.
    val childAlerts = alerts.filter { it.childId == child.id }

    // List order is display order. Each key string is passed to viewModel.isInstalled and
    // plan.isEnabled, and also to onOpenFeature for PLACEHOLDER rows. Only "surveillance" and
    // "plan" target PLAN, so only those two can ever be locked.
    val features = listOf(
        ChildFeatureEntry("location", R.string.feature_location, R.string.feature_location_subtitle, Icons.Filled.Place, FeatureTarget.MAP),
        ChildFeatureEntry("places", R.string.feature_places, R.string.feature_places_subtitle, Icons.Filled.Place, FeatureTarget.PLACES),
        ChildFeatureEntry("trips", R.string.feature_trips, R.string.feature_trips_subtitle, Icons.Filled.Route, FeatureTarget.TRIPS),
        ChildFeatureEntry("camera", R.string.feature_camera, R.string.feature_camera_subtitle, Icons.Filled.Videocam, FeatureTarget.PLACEHOLDER),
        ChildFeatureEntry("mic", R.string.feature_mic, R.string.feature_mic_subtitle, Icons.Filled.Mic, FeatureTarget.PLACEHOLDER),
        ChildFeatureEntry("mirror", R.string.feature_mirror, R.string.feature_mirror_subtitle, Icons.Filled.ScreenShare, FeatureTarget.PLACEHOLDER),
        ChildFeatureEntry("protection", R.string.feature_protection, R.string.feature_protection_subtitle, Icons.Filled.Shield, FeatureTarget.PLACEHOLDER),
        ChildFeatureEntry("alerts", R.string.feature_alerts, R.string.feature_alerts_subtitle, Icons.Filled.Notifications, FeatureTarget.ALERTS),
        ChildFeatureEntry("surveillance", R.string.feature_surveillance, R.string.feature_surveillance_subtitle, Icons.Filled.Lock, FeatureTarget.PLAN),
        ChildFeatureEntry("plan", R.string.feature_plan, R.string.feature_plan_subtitle, Icons.Filled.Star, FeatureTarget.PLAN),
    )

    // Handed to LazyColumn as its content. The string item keys give each section a stable
    // identity across recompositions, so they should stay unique.
    val sections: LazyListScope.() -> Unit = {
        item("hero") {
            val conLabel = childConnectionLabel(child.status)
            // Offline takes the danger tone, a stale position the warning tone, and an online child
            // gets success.
            val conTone = when (child.status) {
                ChildStatus.OFFLINE -> t.danger
                ChildStatus.STALE -> t.warning
                else -> t.success
            }
            // The two actions swap with connection state. An online child gets the map as primary
            // and the device as secondary, while any other status reverses them. Tapping the
            // avatar always opens the map.
            ChildProfileHeroCard(
                child = child,
                ageLabel = ageLabel,
                conLabel = conLabel,
                conTone = conTone,
                tokens = t,
                personality = childTokens,
                onPrimary = { if (child.status == ChildStatus.ONLINE) onOpenMap(child.id) else onOpenDevice(child.id) },
                onSecondary = { if (child.status == ChildStatus.ONLINE) onOpenDevice(child.id) else onOpenMap(child.id) },
                onTalk = { onOpenMap(child.id) },
            )
        }
        item("position_header") { Spacer(Modifier.height(4.dp)); SectionHeader(stringResource(R.string.position_section_title)) }
        item("position") {
            MascotCard {
                Column {
                    // The panel takes the app tokens, not the child's personality tokens.
                    ChildPositionPanel(child = child, tokens = t)
                }
            }
        }
        item("features_header") { Spacer(Modifier.height(4.dp)); SectionHeader(stringResource(R.string.surveillance_section_title)) }
        item("features") {
            // Entitlements come from the family's plan.
            val plan = viewModel.plan
            MascotCard {
                Column {
                    // A row is locked only when all three hold: it targets PLAN, the feature is
                    // not installed for this child, and the plan does not enable its key. For
                    // example, "surveillance" with neither condition met is locked and shows the
                    // premium pill. Locked rows stay clickable and still lead to onOpenPlan.
                    features.forEach { feature ->
                        ChildFeatureRow(
                            feature = feature,
                            locked = feature.target == FeatureTarget.PLAN && !viewModel.isInstalled(feature.key, child.id) && !plan.isEnabled(feature.key),
                            plan = plan,
                            onClick = {
                                when (feature.target) {
                                    // Map, places and trips receive the child id; plan and alerts
                                    // are family-wide and take no argument.
                                    FeatureTarget.MAP -> onOpenMap(child.id)
                                    FeatureTarget.PLACES -> onOpenPlaces(child.id)
                                    FeatureTarget.PLAN -> onOpenPlan()
                                    FeatureTarget.TRIPS -> onOpenTrips(child.id)
                                    FeatureTarget.ALERTS -> onOpenAlerts()
                                    // Placeholder features are identified by their key, not by the
                                    // child, so one screen can serve every child.
                                    FeatureTarget.PLACEHOLDER -> onOpenFeature(feature.key)
                                }
                            },
                        )
                    }
                }
            }
        }
        item("alerts_header") { Spacer(Modifier.height(4.dp)); SectionHeader(stringResource(R.string.recent_alerts)) }
        item("alerts") {
            // With no alerts for this child, a single line of text takes the card's place, padded
            // 18dp.
            if (childAlerts.isEmpty()) {
                MascotCard(contentPadding = PaddingValues(18.dp)) { StatusEmpty(stringResource(R.string.no_alerts)) }
            } else {
                MascotCard {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // At most three alerts are listed. Tapping any of them opens the whole
                        // alerts list rather than that one alert.
                        childAlerts.take(3).forEach { alert ->
                            Row(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                                    .clickable { onOpenAlerts() }.padding(6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                AlertKindChip(alert)
                                Spacer(Modifier.width(8.dp))
                                Text(alertTitle(alert), Modifier.weight(1f), color = t.textPrimary.toComposeColor(), maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
                        }
                        Spacer(Modifier.height(4.dp))
                        // Shown only when at least one alert exists, below the previews.
                        MascotOutlinedButton(stringResource(R.string.view_all_alerts), onClick = onOpenAlerts, modifier = Modifier.fillMaxWidth())
                    }
                }
            }
        }
        item("device_header") { Spacer(Modifier.height(4.dp)); SectionHeader(stringResource(R.string.section_device)) }
        item("device") {
            // Without a phone there is no battery reading; the server reports no network quality.
            val batteryLevel = child.batteryPct.takeIf { child.hasDevice }
            // Typed as nullable so the row below can handle the missing reading. Null draws the
            // secondary colour, the plain signal icon and the generic label.
            val networkQuality: NetworkQuality? = null
            MascotCard {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Thresholds are strict less-than checks. At 15 the colour is danger with
                        // the alert icon; at 30 it is warning; at 40 it is already success.
                        // Without a device the level is null and the row falls back to the
                        // secondary colour.
                        val batColor = when {
                            batteryLevel == null -> t.textSecondary
                            batteryLevel < 20 -> t.danger
                            batteryLevel < 40 -> t.warning
                            else -> t.success
                        }
                        // Only the danger case (below 20) swaps to the alert icon; the warning
                        // range keeps the normal battery icon.
                        Icon(
                            if (batteryLevel != null && batteryLevel < 20) Icons.Filled.BatteryAlert
                            else Icons.Filled.Battery5Bar,
                            contentDescription = stringResource(R.string.battery_level),
                            tint = batColor.toComposeColor(),
                            modifier = Modifier.size(22.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        // With a reading, the number is formatted into device_battery. Without
                        // one, the accessibility label doubles as the visible text.
                        Text(
                            if (batteryLevel != null) stringResource(R.string.device_battery, batteryLevel) else stringResource(R.string.battery_level),
                            color = t.textPrimary.toComposeColor(),
                            fontWeight = FontWeight.Black,
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // FAIR and WEAK share the warning colour, and only WEAK changes the icon
                        // to the no-internet variant.
                        val netColor = when (networkQuality) {
                            NetworkQuality.GOOD -> t.success
                            NetworkQuality.FAIR -> t.warning
                            NetworkQuality.WEAK -> t.warning
                            null -> t.textSecondary
                        }
                        Icon(
                            if (networkQuality == NetworkQuality.WEAK) Icons.Filled.SignalCellularConnectedNoInternet0Bar else Icons.Filled.SignalCellularAlt,
                            contentDescription = stringResource(R.string.network_quality),
                            tint = netColor.toComposeColor(),
                            modifier = Modifier.size(22.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        // The quality is shown through the connection-status strings that
                        // networkQualityLabel maps it to.
                        Text(
                            if (networkQuality != null) stringResource(R.string.device_network, networkQualityLabel(networkQuality)!!) else stringResource(R.string.network_quality),
                            color = t.textPrimary.toComposeColor(),
                            fontWeight = FontWeight.Black,
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    MascotOutlinedButton(
                        text = stringResource(R.string.open_device_details),
                        onClick = { onOpenDevice(child.id) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
        item("manage") {
            // Last item in the list. Together with the 28dp bottom content padding, this leaves
            // room under the button when scrolled to the end.
            MascotOutlinedButton(
                text = stringResource(R.string.manage_child),
                onClick = { onManageChild(child.id) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // Top bar stays fixed, and only the sections below it scroll.
    Column(Modifier.fillMaxSize().background(t.background.toComposeColor())) {
        // The subtitle is the child's place string, the same one the position panel shows.
        MascotTopBar(
            title = child.name,
            subtitle = stringResource(child.placeRes),
            onBack = onBack,
        )
        // weight(1f) gives the list the height left under the bar, and navigationBarsPadding keeps
        // the final items clear of the system navigation bar.
        LazyColumn(
            modifier = Modifier.fillMaxSize().weight(1f).navigationBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = sections,
        )
    }
}

// Locked rows show a premium pill and a lock badge instead of the chevron.
@Composable
internal fun ChildFeatureRow(
    feature: ChildFeatureEntry,
    locked: Boolean,
    plan: PlanEntitlements,
    onClick: () -> Unit,
) {
    // Colours come from the app theme only; nothing here depends on the child.
    val t = LocalMascotTokens.current
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon bubble turns grey when locked and uses the secondary colour otherwise, with
        // slightly different soft alphas (0.1 and 0.12).
        Box(
            Modifier.size(40.dp).background(
                if (locked) t.textSecondary.toComposeColor().soft(0.1f) else t.secondary.toComposeColor().soft(0.12f),
                CircleShape,
            ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                feature.icon,
                contentDescription = null,
                tint = if (locked) t.textSecondary.toComposeColor() else t.secondary.toComposeColor(),
                modifier = Modifier.size(20.dp),
            )
        }
        Spacer(Modifier.width(11.dp))
        // The weight lets the label column shrink, so the trailing pill or chevron keeps its size
        // on narrow screens.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(feature.labelRes),
                    color = t.textPrimary.toComposeColor(),
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
                if (locked) {
                    Spacer(Modifier.width(5.dp))
                    // The small lock badge carries its own content description, so screen readers
                    // announce the locked state.
                    Icon(
                        Icons.Filled.Lock,
                        contentDescription = stringResource(R.string.feature_locked_cd),
                        tint = t.warning.toComposeColor(),
                        modifier = Modifier.size(13.dp),
                    )
                }
            }
            // When locked, the premium notice replaces the subtitle, and the feature's own
            // subtitle is not shown.
            Text(
                if (locked) stringResource(R.string.feature_requires_premium) else stringResource(feature.subtitleRes),
                color = t.textSecondary.toComposeColor(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.width(6.dp))
        // The trailing slot shows exactly one of two things: the premium pill for locked rows or
        // the chevron for open ones.
        if (locked) {
            TonePill(
                stringResource(R.string.plan_premium),
                t.warning.toComposeColor().soft(0.15f),
                t.warning.toComposeColor(),
            )
        } else {
            Icon(
                Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = t.textSecondary.toComposeColor(),
                modifier = Modifier.size(18.dp),
            )
        }
    }
}

/** The network quality a phone may report; the server reports none today. */
private enum class NetworkQuality { GOOD, FAIR, WEAK }

/**
 * GOOD borrows the online label, and FAIR and WEAK both borrow the stale label. It is composable
 * because stringResource needs a composition.
 */
@Composable
private fun networkQualityLabel(quality: NetworkQuality): String? = when (quality) {
    NetworkQuality.GOOD -> stringResource(R.string.status_online)
    NetworkQuality.FAIR, NetworkQuality.WEAK -> stringResource(R.string.status_stale)
}

/**
 * Thin wrapper, so the hero label uses the same wording as other status displays.
 */
@Composable
private fun childConnectionLabel(status: ChildStatus): String = statusLabel(status)

/** Avatar, name, age and connection of the child, with the two actions its state suggests. */
@Composable
private fun ChildProfileHeroCard(
    child: DemoChild,
    ageLabel: String?,
    conLabel: String,
    conTone: String,
    tokens: ThemeTokens,
    personality: ThemeTokens,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
    onTalk: () -> Unit,
) {
    // Drives only the button labels. The matching callbacks are chosen separately in
    // ChildDetailScreen, so both places must change together or a label will open the wrong
    // screen.
    val online = child.status == ChildStatus.ONLINE
    MascotCard(tokens = tokens) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar is tappable and calls onTalk. It is the only element here styled with the
            // child's personality tokens.
            ChildAvatar(child.avatar, personality, Modifier.size(64.dp).clickable(onClick = onTalk), contentDescription = child.name)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(child.name, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleLarge)
                ageLabel?.let { Text(it, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall) }
                Spacer(Modifier.height(6.dp))
                // conTone arrives as a token value and is converted here. The pill fill uses it at
                // 0.15 softness, and the text uses it at full strength.
                TonePill(conLabel, conTone.toComposeColor().soft(0.15f), conTone.toComposeColor())
            }
        }
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Weighted equally with the outlined button, so both halves share the row width.
            PrimaryAction(
                stringResource(if (online) R.string.child_see_map else R.string.child_open_device),
                onClick = onPrimary,
                modifier = Modifier.weight(1f),
            )
            MascotOutlinedButton(
                stringResource(if (online) R.string.child_open_device else R.string.child_see_map),
                onClick = onSecondary,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/** The last known place of the child and how long ago it was seen. */
@Composable
private fun ChildPositionPanel(child: DemoChild, tokens: ThemeTokens) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Place, contentDescription = null, tint = tokens.secondary.toComposeColor(), modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(stringResource(child.placeRes), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
            // Without a device, the offline label replaces the relative time and minutesAgo is not
            // read.
            Text(
                if (child.hasDevice) relativeTime(child.minutesAgo) else stringResource(R.string.status_offline),
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Reads the theme itself instead of taking tokens, unlike the panels above.
 */
@Composable
private fun StatusEmpty(text: String) {
    Text(
        text,
        Modifier.fillMaxWidth(),
        color = LocalMascotTokens.current.textSecondary.toComposeColor(),
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** The kind of an alert as a small tinted pill with its icon. */
@Composable
private fun AlertKindChip(alert: Alert) {
    // The kind changes only the icon and its description. Every chip uses the warning colour
    // whatever the kind.
    val t = LocalMascotTokens.current
    Box(
        Modifier.size(30.dp).background(t.warning.toComposeColor().soft(0.14f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(alertIcon(alert.kind), contentDescription = alertKindLabel(alert.kind), tint = t.warning.toComposeColor(), modifier = Modifier.size(16.dp))
    }
}
