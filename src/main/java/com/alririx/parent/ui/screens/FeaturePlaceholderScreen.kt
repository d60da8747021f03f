/*
 * Renders a preview screen for a feature that is not yet built, chosen by a string key from a
 * fixed table of feature descriptions. FeaturePlaceholderScreen looks the key up in FeatureInfos,
 * falls back to a generic "coming" entry when nothing matches, and asks the view model's plan
 * whether the entry's plan key is enabled. That single locked flag then drives the whole layout:
 * the hero gradient and icon tint, a premium badge, an explanatory card, and whether the bottom
 * button opens the plan screen or stays disabled. The requirements list, the demo note and the
 * back action are shown in every case.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Construction
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Timelapse
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SecondaryTextAction
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Static table of known features, searched in order by key. Each requirements list holds string
 * resource ids that are shown as rows in order. Nine entries carry a plan key equal to their own
 * key; "apps", "security" and "direct" have none, so those three can never be shown as locked.
 */
private val FeatureInfos = listOf(
    FeatureInfo("trips", R.string.feature_trips, R.string.feature_trips_body, Icons.Filled.Route, listOf(R.string.feature_req_backend, R.string.feature_req_device), "trips"),
    FeatureInfo("camera", R.string.feature_camera, R.string.feature_camera_body, Icons.Filled.Videocam, listOf(R.string.feature_req_backend, R.string.feature_req_device, R.string.feature_req_media), "camera"),
    FeatureInfo("mic", R.string.feature_mic, R.string.feature_mic_body, Icons.Filled.Mic, listOf(R.string.feature_req_backend, R.string.feature_req_device, R.string.feature_req_media), "mic"),
    FeatureInfo("protection", R.string.feature_protection, R.string.feature_protection_body, Icons.Filled.Shield, listOf(R.string.feature_req_backend, R.string.feature_req_device), "protection"),
    FeatureInfo("surveillance", R.string.feature_surveillance, R.string.feature_surveillance_body, Icons.Filled.Lock, listOf(R.string.feature_req_backend, R.string.feature_req_plan), "surveillance"),
    FeatureInfo("apps", R.string.feature_apps, R.string.feature_apps_body, Icons.Filled.Apps, listOf(R.string.feature_req_backend, R.string.feature_req_device)),
    FeatureInfo("screen_time", R.string.feature_screen_time, R.string.feature_screen_time_body, Icons.Filled.Timelapse, listOf(R.string.feature_req_backend, R.string.feature_req_device), "screen_time"),
    FeatureInfo("content", R.string.feature_content, R.string.feature_content_body, Icons.Filled.FilterList, listOf(R.string.feature_req_backend, R.string.feature_req_device), "content"),
    FeatureInfo("contents", R.string.feature_contents, R.string.feature_contents_body, Icons.Filled.PlaylistPlay, listOf(R.string.feature_req_backend, R.string.feature_req_import), "contents"),
    FeatureInfo("catalog", R.string.feature_catalog, R.string.feature_catalog_body, Icons.Filled.VideoLibrary, listOf(R.string.feature_req_backend, R.string.feature_req_import), "catalog"),
    FeatureInfo("security", R.string.feature_security, R.string.feature_security_body, Icons.Filled.Security, listOf(R.string.feature_req_backend, R.string.feature_req_device)),
    FeatureInfo("direct", R.string.feature_direct, R.string.feature_direct_body, Icons.Filled.Videocam, listOf(R.string.feature_req_backend, R.string.feature_req_device, R.string.feature_req_media)),
)

/**
 * Stateless apart from the scroll position: everything shown comes from featureKey, the view
 * model's plan and the theme tokens, and navigation happens only through the two callbacks passed
 * in.
 */
@Composable
fun FeaturePlaceholderScreen(
    viewModel: ParentViewModel,
    featureKey: String,
    onBack: () -> Unit,
    onOpenPlan: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // firstOrNull returns the first entry whose key matches, so an unknown key such as "foo" never
    // fails. It gets a fallback entry with the generic "coming" title and body, the construction
    // icon and one backend requirement, and because that entry has no plan key the screen stays
    // unlocked.
    val info = FeatureInfos.firstOrNull { it.key == featureKey }
        ?: FeatureInfo(featureKey, R.string.feature_coming, R.string.feature_coming_body, Icons.Filled.Construction, listOf(R.string.feature_req_backend))
    val planKey = info.planKey
    // Locked only when the entry names a plan key and the plan reports it disabled. For example,
    // "camera" is locked exactly when plan.isEnabled("camera") is false, while "apps" is never
    // locked because its planKey is null and the check short-circuits before the plan is
    // consulted.
    val locked = planKey != null && !viewModel.plan.isEnabled(planKey)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor()),
    ) {
        MascotTopBar(
            title = stringResource(info.titleRes),
            onBack = onBack,
            subtitle = stringResource(R.string.feature_preview_subtitle),
        ) {
            Icon(Icons.Filled.Construction, contentDescription = null)
        }
        // weight(1f) makes this scrolling column take the height left under the top bar. Without
        // it, fillMaxSize would claim the full height and push content past the bottom edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            // The hero gradient switches from the sky/mint pair to the peach/rose pair when the
            // feature is locked, so the locked state shows up before any text is read.
            val brush = Brush.linearGradient(
                colors = listOf(
                    if (locked) tokens.blobPeach.toComposeColor() else tokens.blobSky.toComposeColor(),
                    if (locked) tokens.blobRose.toComposeColor() else tokens.blobMint.toComposeColor(),
                ),
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .background(brush, RoundedCornerShape(28.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(92.dp)
                        .background(tokens.surface.toComposeColor().copy(alpha = 0.94f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The feature icon uses the warning tint when locked and the secondary tint
                    // otherwise, matching the lock badge and lock card below.
                    Icon(info.icon, contentDescription = null, modifier = Modifier.size(42.dp), tint = if (locked) tokens.warning.toComposeColor() else tokens.secondary.toComposeColor())
                }
                // The premium badge is aligned to the hero box's top-end corner and drawn over the
                // gradient, and it only exists in the locked state.
                if (locked) {
                    Surface(
                        modifier = Modifier.align(Alignment.TopEnd).padding(12.dp),
                        shape = RoundedCornerShape(50),
                        color = tokens.surface.toComposeColor().copy(alpha = 0.95f),
                        shadowElevation = 3.dp,
                    ) {
                        Row(Modifier.padding(horizontal = 10.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(13.dp), tint = tokens.warning.toComposeColor())
                            Spacer(Modifier.width(4.dp))
                            Text(stringResource(R.string.plan_premium), color = tokens.warning.toComposeColor(), style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            Text(stringResource(info.titleRes), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(6.dp))
            Text(stringResource(info.bodyRes), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyLarge)

            // This card adds the locked explanation between the body text and the requirements,
            // and it is omitted entirely when the feature is available on the current plan.
            if (locked) {
                Spacer(Modifier.height(14.dp))
                Surface(
                    shape = RoundedCornerShape(18.dp),
                    color = tokens.warning.toComposeColor().soft(0.12f),
                    border = BorderStroke(1.dp, tokens.warning.toComposeColor().soft(0.28f)),
                ) {
                    Row(Modifier.padding(13.dp), verticalAlignment = Alignment.Top) {
                        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(18.dp), tint = tokens.warning.toComposeColor())
                        Spacer(Modifier.width(9.dp))
                        Text(stringResource(R.string.feature_locked_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            Text(stringResource(R.string.feature_requirements_title), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            // One row per requirement id, in list order, each with the same construction marker.
            // The fallback entry therefore produces a single row, and "camera" produces three.
            info.requirements.forEach { requirement ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .background(tokens.warning.toComposeColor().soft(0.14f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.Construction, contentDescription = null, modifier = Modifier.size(12.dp), tint = tokens.warning.toComposeColor())
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(requirement), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
                }
            }

            // The demo note card is rendered regardless of the locked state or which feature was
            // found.
            Spacer(Modifier.height(14.dp))
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = tokens.surfaceElevated.toComposeColor(),
                border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.5f)),
            ) {
                Row(Modifier.padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
                    TonePill(stringResource(R.string.general_demo), tokens.warning.toComposeColor().soft(0.16f), tokens.warning.toComposeColor())
                    Spacer(Modifier.width(9.dp))
                    Text(stringResource(R.string.feature_demo_note), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                }
            }

            Spacer(Modifier.height(18.dp))
            // Locked features get a button that calls onOpenPlan. Unlocked ones get a disabled
            // "soon" button with an empty handler, so from an unlocked preview the only way
            // forward is back.
            if (locked) {
                PrimaryAction(stringResource(R.string.feature_see_plan), onClick = onOpenPlan, modifier = Modifier.fillMaxWidth(), icon = Icons.Filled.Lock)
            } else {
                PrimaryAction(stringResource(R.string.general_soon), onClick = {}, modifier = Modifier.fillMaxWidth(), enabled = false)
            }
            Spacer(Modifier.height(4.dp))
            // navigationBarsPadding on this last item keeps the back action clear of the system
            // navigation bar when the column is scrolled to the end.
            SecondaryTextAction(stringResource(R.string.general_back), onBack, modifier = Modifier.navigationBarsPadding())
        }
    }
}

/**
 * One row of the feature table. titleRes, bodyRes and each requirements element are string
 * resource ids passed to stringResource. planKey is the name checked against the view model's
 * plan, and a null value means the feature is never locked.
 */
private data class FeatureInfo(
    val key: String,
    @androidx.annotation.StringRes val titleRes: Int,
    @androidx.annotation.StringRes val bodyRes: Int,
    val icon: ImageVector,
    val requirements: List<Int>,
    val planKey: String? = null
)
