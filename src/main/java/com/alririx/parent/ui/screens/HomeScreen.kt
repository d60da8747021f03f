/*
 * Renders the parent app's home screen from ParentViewModel's state flows. When no child can be
 * shown, it picks a loading or empty layout; otherwise it shows a map-based layout centred on one
 * active child. HomeScreen collects the flows with lifecycle awareness and derives three values:
 * the active child, a combined problem flag and the current place name. Taps either call back into
 * the view model (selection, overview toggle, orbit rotation, connection retry) or leave through
 * the navigation lambdas. ConnectionBanner and the empty layout both read the same diagnostics to
 * choose their titles, bodies and last-success line.
 */
package com.alririx.parent.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.ServerDiagnostics
import com.alririx.parent.ui.ServerProblem
import com.alririx.parent.ui.diagnosticMinutesAgo
import com.alririx.parent.ui.components.FamilyPill
import com.alririx.parent.ui.components.ActiveChildSheet
import com.alririx.parent.ui.components.ChildRail
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.FocusConstellation
import com.alririx.parent.ui.components.GhostPin
import com.alririx.parent.ui.components.HomeTopBar
import com.alririx.parent.ui.components.MapBackdrop
import com.alririx.parent.ui.components.OverviewPins
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.relativeTime
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.blobColors
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Keeps no remembered state of its own. Everything comes from viewModel flows, and each navigation
 * lambda gets the active child's id where the destination needs one.
 */
@Composable
fun HomeScreen(
    viewModel: ParentViewModel,
    onOpenMap: () -> Unit,
    onOpenAlerts: () -> Unit,
    onOpenFamily: () -> Unit,
    onOpenPlan: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenChild: (String) -> Unit,
    onOpenTrips: (String) -> Unit,
    onOpenProtection: (String) -> Unit,
    onOpenDirect: (String, String) -> Unit,
    onOpenFeature: (String) -> Unit,
    onAddChild: () -> Unit,
) {
    // The theme tokens supply every background, text and accent color used by both layouts below.
    val tokens = LocalMascotTokens.current
    val children by viewModel.children.collectAsStateWithLifecycle()
    val selectedChild by viewModel.activeChild.collectAsStateWithLifecycle()
    val overview by viewModel.overview.collectAsStateWithLifecycle()
    val unread by viewModel.unreadAlertTotal.collectAsStateWithLifecycle()
    val childrenLoading by viewModel.childrenLoading.collectAsStateWithLifecycle()
    val childrenStale by viewModel.childrenStale.collectAsStateWithLifecycle()
    val diagnostics by viewModel.serverDiagnostics.collectAsStateWithLifecycle()
    val places by viewModel.places.collectAsStateWithLifecycle()
    // An explicit selection wins; otherwise the first child is used. The result is null only when
    // nothing is selected and the list is empty, and that is what sends the screen into the empty
    // layout.
    val active = selectedChild ?: children.firstOrNull()
    // A stale child list counts as a problem even when the diagnostics report none, so the banner
    // and the empty-state texts react to either condition.
    val problemsVisible = diagnostics.hasProblem || childrenStale
    // Keyed on the id, so places reload only when the active child switches, not on other field
    // changes. Nothing loads while there is no child.
    LaunchedEffect(active?.id) { active?.id?.let { viewModel.loadPlaces(it) } }
    // The id check drops place data that still belongs to the previous child. For example, after
    // switching from A to B, places.childId stays "A" until B's places arrive, so placeContext is
    // null rather than A's place.
    val placeContext = if (active != null && places.childId == active.id) places.insidePlace?.name else null

    // Empty or loading layout, shown when no child can be focused. The return at the end of this
    // branch lets the rest of the function treat active as non-null.
    if (active == null) {
        Column(
            Modifier.fillMaxSize().background(tokens.background.toComposeColor())
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(8.dp))
            // Passes 0 as the child count because this branch has no children to show.
            HomeTopBar(0, unread, onOpenSettings, onOpenAlerts, onOpenFamily)
            // Loading takes precedence, so the spinner appears even when diagnostics report a
            // problem.
            if (childrenLoading) {
                Box(
                    Modifier.fillMaxWidth().weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = tokens.primary.toComposeColor())
                }
            } else {
                Column(
                    Modifier.fillMaxWidth().weight(1f).padding(horizontal = 28.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // There are three cases. A server problem uses the texts serverProblemTitle
                    // and serverProblemBody give for that problem. Staleness alone uses the
                    // generic no-data texts. With neither, the texts invite the user to add a
                    // first child.
                    EmptyState(
                        if (problemsVisible) Icons.Filled.WifiOff else Icons.Filled.Groups,
                        stringResource(
                            when {
                                diagnostics.hasProblem -> serverProblemTitle(diagnostics.problem)
                                problemsVisible -> R.string.connection_no_data_title
                                else -> R.string.home_empty_title
                            },
                        ),
                        stringResource(
                            when {
                                diagnostics.hasProblem -> serverProblemBody(diagnostics.problem)
                                problemsVisible -> R.string.connection_no_data_body
                                else -> R.string.home_empty_body
                            },
                        ),
                    )
                    Spacer(Modifier.height(10.dp))
                    // The same flag switches the button between a retry that calls checkConnection
                    // and onAddChild.
                    PrimaryAction(
                        stringResource(
                            if (problemsVisible) R.string.connection_retry else R.string.home_add_child,
                        ),
                        if (problemsVisible) viewModel::checkConnection else onAddChild,
                        Modifier.fillMaxWidth(),
                        if (problemsVisible) Icons.Filled.Refresh else Icons.Filled.PersonAdd,
                    )
                    if (problemsVisible) {
                        Spacer(Modifier.height(14.dp))
                        // The current time is read during composition, so the "minutes ago" value
                        // only moves when this recomposes. A null result is shown as the
                        // never-connected text.
                        val lastSuccess = diagnosticMinutesAgo(diagnostics.lastSuccessAtMillis, System.currentTimeMillis())
                        // While a check is running, the checking text replaces the last-success
                        // line entirely.
                        Text(
                            if (diagnostics.checking) stringResource(R.string.connection_checking)
                            else if (lastSuccess != null) {
                                stringResource(R.string.connection_last_success, relativeTime(lastSuccess))
                            } else {
                                stringResource(R.string.connection_never)
                            },
                            color = tokens.textSecondary.toComposeColor(),
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
        }
        return
    }

    // The backdrop is drawn first, and the column below is layered over it in the same Box.
    Box(
        Modifier.fillMaxSize().background(tokens.background.toComposeColor()),
        contentAlignment = Alignment.TopStart,
    ) {
        val blob = blobColors(tokens)
        // Ghost pins cover every child except the active one. Colors cycle by index within the
        // filtered list: with four blob colors, the fifth other child (i = 4) reuses blob[0].
        // Because the index is taken after filtering, a child's pin color can shift when the
        // active child changes. The map is focused only outside family view.
        MapBackdrop(
            tokens = tokens,
            focused = !overview,
            focusX = active.mapX,
            focusY = active.mapY,
            ghostPins = children.filter { it.id != active.id }.mapIndexed { i, c ->
                GhostPin(c.mapX, c.mapY, blob[i % blob.size])
            },
        )
        Column(
            Modifier.fillMaxSize().statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(8.dp))
            HomeTopBar(children.size, unread, onOpenSettings, onOpenAlerts, onOpenFamily)
            // The banner and its extra spacer are inserted only while a problem or stale data is
            // present.
            if (problemsVisible) {
                ConnectionBanner(
                    diagnostics = diagnostics,
                    stale = childrenStale,
                    onRetry = viewModel::checkConnection,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                )
                Spacer(Modifier.height(6.dp))
            }
            Spacer(Modifier.height(12.dp))
            // Selecting a child updates activeChild, which changes active and re-triggers the
            // place load above.
            ChildRail(children, active.id, viewModel::selectChild, onAddChild)
            Spacer(Modifier.height(8.dp))
            Box(
                Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // In family view the status is passed as null. toggleOverview flips overview,
                // which drives both the AnimatedContent below and the backdrop focus.
                FamilyPill(
                    activeName = active.name,
                    count = children.size,
                    isFamilyView = overview,
                    status = if (overview) null else active.status,
                    onToggle = viewModel::toggleOverview,
                )
            }
            // weight(1f) gives this area whatever height is left between the pill and the bottom
            // sheet.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The fade-out (280 ms) is shorter than the fade-in (360 ms), so outgoing content
                // is gone before incoming content reaches full opacity.
                AnimatedContent(
                    targetState = overview,
                    transitionSpec = {
                        fadeIn(tween(360)) togetherWith fadeOut(tween(280))
                    },
                    label = "homeMode",
                ) { isOverview ->
                    if (isOverview) {
                        OverviewPins(children, active.id, viewModel::selectChild)
                    } else {
                        // familyCount counts the children other than the active one; coerceAtLeast
                        // keeps it at 0 if a selected child is still set while the list is empty.
                        // Rotation is stored per child id in the view model, so returning to a
                        // child restores its orbit position. Action keys route to destinations:
                        // camera, mirror and mic all go to onOpenDirect with the key as the mode,
                        // and any unrecognised key goes to onOpenFeature unchanged.
                        FocusConstellation(
                            active = active,
                            placeContext = placeContext,
                            familyCount = (children.size - 1).coerceAtLeast(0),
                            alerts = unread,
                            plan = viewModel.plan,
                            initialRotation = viewModel.orbitRotationFor(active.id),
                            onRotationChanged = { rotation -> viewModel.setOrbitRotation(active.id, rotation) },
                            onAction = { key ->
                                when (key) {
                                    "protection" -> onOpenProtection(active.id)
                                    "alerts" -> onOpenAlerts()
                                    "trips" -> onOpenTrips(active.id)
                                    "location" -> onOpenMap()
                                    "camera" -> onOpenDirect(active.id, "camera")
                                    "mirror" -> onOpenDirect(active.id, "mirror")
                                    "mic" -> onOpenDirect(active.id, "mic")
                                    "plan" -> onOpenPlan()
                                    else -> onOpenFeature(key)
                                }
                            },
                            onOthers = viewModel::toggleOverview,
                        )
                    }
                }
            }
            // Keyed on the active child. The content uses the lambda's child, so while the fade
            // runs, the outgoing sheet keeps showing the child it was built for.
            Crossfade(
                targetState = active,
                animationSpec = tween(320),
                label = "sheetChild",
            ) { child ->
                ActiveChildSheet(
                    child = child,
                    placeContext = placeContext,
                    onDetail = { onOpenChild(child.id) },
                    onMap = onOpenMap,
                    onAlerts = onOpenAlerts,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp).navigationBarsPadding(),
                )
            }
        }
    }
}

/**
 * Shows either a specific server problem or, when diagnostics report none, a fallback for stale
 * data. The retry button is replaced by a spinner while a check runs.
 */
@Composable
fun ConnectionBanner(
    diagnostics: ServerDiagnostics,
    stale: Boolean,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = LocalMascotTokens.current
    // Same derivation as in the empty layout, and it is likewise refreshed only on recomposition.
    // Null means no successful contact is known.
    val lastSuccess = diagnosticMinutesAgo(diagnostics.lastSuccessAtMillis, System.currentTimeMillis())
    val warning = tokens.warning.toComposeColor()
    // Fill and border are lighter tints of the warning color, at soft(.12f) and soft(.35f).
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = warning.soft(.12f),
        border = BorderStroke(1.dp, warning.soft(.35f)),
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only a NETWORK problem gets the Wi-Fi icon. Every other problem value, including the
            // stale-only case, gets the cloud icon. The icon has no content description.
            Icon(
                if (diagnostics.problem == ServerProblem.NETWORK) Icons.Filled.WifiOff
                else Icons.Filled.CloudOff,
                null,
                Modifier.size(22.dp),
                tint = warning,
            )
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                // Falls back to the stale texts when hasProblem is false, which means the banner
                // is visible only because the stale flag is set.
                Text(
                    stringResource(
                        if (diagnostics.hasProblem) serverProblemTitle(diagnostics.problem)
                        else R.string.connection_stale_title,
                    ),
                    color = tokens.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall,
                )
                Spacer(Modifier.height(2.dp))
                // The body is capped at three lines so a long message does not push the retry
                // control off the row.
                Text(
                    stringResource(
                        if (diagnostics.hasProblem) serverProblemBody(diagnostics.problem)
                        else R.string.connection_stale_body,
                    ),
                    color = tokens.textSecondary.toComposeColor(),
                    maxLines = 3,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(3.dp))
                // Unlike the empty layout, this line always shows the last success. Checking is
                // signalled by the spinner instead.
                Text(
                    if (lastSuccess != null) {
                        stringResource(R.string.connection_last_success, relativeTime(lastSuccess))
                    } else {
                        stringResource(R.string.connection_never)
                    },
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // While a check is in flight the retry button is removed, so a second retry cannot be
            // tapped until this one finishes.
            if (diagnostics.checking) {
                CircularProgressIndicator(
                    Modifier.size(18.dp),
                    color = warning,
                    strokeWidth = 2.dp,
                )
            } else {
                TextButton(onClick = onRetry) { Text(stringResource(R.string.connection_retry)) }
            }
        }
    }
}
