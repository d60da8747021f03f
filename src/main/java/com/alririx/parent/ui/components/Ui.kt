/*
 * Composable UI pieces shared across screens: text helpers for elapsed time, child age and
 * connection status, plus small visual parts such as status dots, pills, cards, a top bar,
 * buttons, info rows, an empty state and a battery label. Most composables take their colours from
 * the ThemeTokens in the LocalMascotTokens composition local. MascotCard instead takes tokens as a
 * parameter that defaults to that local, and statusColor is a plain function that is given tokens
 * explicitly. DemoBadge is built on TonePill, and StatusDot uses statusColor. Nothing holds state,
 * and the calls need no particular order.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.data.ChildStatus
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.icons.MascotIcons
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Shared building blocks: the TopBar, cards, tone pills and action buttons.
 */

// ---------------- time & status helpers ----------------

@Composable
fun relativeTime(minutes: Long): String = when {
    // The branches are checked in order, so each one only sees values the earlier ones let
    // through. Because minutes is a whole number, the "just now" branch is reached only by 0.
    minutes < 0 -> stringResource(R.string.time_never)
    minutes < 1 -> stringResource(R.string.time_just_now)
    minutes < 60 -> stringResource(R.string.time_minutes_ago, minutes)
    // Integer division rounds down: 150 minutes gives 2 hours, and 1439 gives 23. From 1440 on,
    // the days branch divides the same way, so 3000 minutes gives 2 days.
    minutes < 1440 -> stringResource(R.string.time_hours_ago, minutes / 60)
    else -> stringResource(R.string.time_days_ago, minutes / 1440)
}

@Composable
fun childAgeLabel(age: Int?): String? = age?.let {
    // A null age yields null rather than a label. Zero or a negative age gives the under-one
    // string. Otherwise the count both picks the plural form and fills the format argument, so 3
    // gives the "years" form showing 3.
    if (it <= 0) stringResource(R.string.child_age_under_one)
    else pluralStringResource(R.plurals.child_age_years, it, it)
}

/**
 * The when picks only the resource id, so a single stringResource call covers all three statuses.
 * Because the when has no else branch, a new ChildStatus value will not compile until it is mapped
 * here.
 */
@Composable
fun statusLabel(status: ChildStatus): String = stringResource(
    when (status) {
        ChildStatus.ONLINE -> R.string.status_online
        ChildStatus.STALE -> R.string.status_stale
        ChildStatus.OFFLINE -> R.string.status_offline
    },
)

/**
 * This is not composable; it takes the tokens as a parameter, so it can be called outside
 * composition. StatusDot passes in the tokens it has already read.
 */
fun statusColor(status: ChildStatus, tokens: ThemeTokens): Color = when (status) {
    ChildStatus.ONLINE -> tokens.success.toComposeColor()
    ChildStatus.STALE -> tokens.warning.toComposeColor()
    ChildStatus.OFFLINE -> tokens.textSecondary.toComposeColor()
}

@Composable
fun StatusDot(status: ChildStatus, modifier: Modifier = Modifier, size: Dp = 12.dp) {
    val t = LocalMascotTokens.current
    // The modifier order draws a ring. The outer circle is filled with the surface colour, the 2
    // dp padding shrinks the area, and the status colour fills what remains. At the default 12 dp,
    // the coloured dot is 8 dp inside a 2 dp surface-coloured edge.
    Box(
        modifier
            .size(size)
            .background(t.surface.toComposeColor(), CircleShape)
            .padding(2.dp)
            .background(statusColor(status, t), CircleShape),
    )
}

@Composable
fun DemoBadge(modifier: Modifier = Modifier) {
    val t = LocalMascotTokens.current
    // The background and text share the warning colour; the background is passed through
    // soft(0.16f) first.
    TonePill(
        text = stringResource(R.string.general_demo),
        color = t.warning.toComposeColor().soft(0.16f),
        contentColor = t.warning.toComposeColor(),
        modifier = modifier,
    )
}

@Composable
fun TonePill(text: String, color: Color, contentColor: Color, modifier: Modifier = Modifier) {
    // RoundedCornerShape(50) is a percentage, so the corners are half the height and the ends are
    // fully round. The text is limited to one line and has no overflow setting.
    Surface(modifier, shape = RoundedCornerShape(50), color = color) {
        Text(
            text,
            Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
            color = contentColor,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
    }
}

// ---------------- cards & TopBar ----------------

/**
 * The inner padding is contentPadding, which by default is paddingDp on every side; callers set
 * whichever of the two suits them.
 */
@Composable
fun MascotCard(
    modifier: Modifier = Modifier,
    tokens: ThemeTokens = LocalMascotTokens.current,
    paddingDp: Int = 16,
    contentPadding: PaddingValues = PaddingValues(paddingDp.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    val t = tokens
    // fillMaxWidth is chained after the caller's modifier, so the card always spans the available
    // width. The border uses the outline colour at 55% alpha.
    Surface(
        modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = t.surface.toComposeColor(),
        shadowElevation = 4.dp,
        border = BorderStroke(1.dp, t.outline.toComposeColor().copy(alpha = 0.55f)),
    ) {
        // If a caller passes contentPadding, paddingDp is ignored, because paddingDp only feeds
        // the default value of contentPadding.
        Column(Modifier.padding(contentPadding)) { content() }
    }
}

@Composable
fun MascotTopBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    titleColor: Color? = null,
    subtitleColor: Color? = null,
    actions: @Composable () -> Unit = {},
) {
    val t = LocalMascotTokens.current
    // statusBarsPadding comes before the fixed padding, so the 8 dp top gap is added below the
    // status bar inset rather than overlapping it.
    Row(
        modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button sits inside a circular elevated surface so it keeps a shadowed disc
        // behind it. onBack is called directly on each click.
        Surface(shape = CircleShape, color = t.surface.toComposeColor(), shadowElevation = 4.dp) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = MascotIcons.Back,
                    contentDescription = stringResource(R.string.general_back),
                    modifier = Modifier.size(18.dp),
                    tint = t.textPrimary.toComposeColor(),
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // The weight makes this column take all the width the back button and actions leave free,
        // which pushes actions to the end. The title and subtitle stay on one line and end in an
        // ellipsis.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = titleColor ?: t.textPrimary.toComposeColor(),
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With a null subtitle the bar shows only the title; null colours fall back to the
            // theme's primary and secondary text colours.
            if (subtitle != null) {
                Text(
                    subtitle,
                    color = subtitleColor ?: t.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // This 8 dp gap is drawn even when actions is the empty default.
        Spacer(Modifier.width(8.dp))
        actions()
    }
}

// ---------------- action buttons ----------------

@Composable
fun CircleIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color? = null,
    contentColor: Color? = null,
    size: Dp = 44.dp,
) {
    val t = LocalMascotTokens.current
    // The size applies to the Surface, so the circle is 44 dp by default while the icon stays at
    // 20 dp. Null colours fall back to the surface colour and the secondary text colour.
    Surface(
        modifier.size(size),
        shape = CircleShape,
        color = containerColor ?: t.surface.toComposeColor(),
        shadowElevation = 4.dp,
    ) {
        IconButton(onClick = onClick) {
            Icon(
                icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(20.dp),
                tint = contentColor ?: t.textSecondary.toComposeColor(),
            )
        }
    }
}

@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
) {
    val t = LocalMascotTokens.current
    // The weighted title fills the row, so any action is drawn at the trailing edge.
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = t.textPrimary.toComposeColor(),
            style = MaterialTheme.typography.titleMedium,
        )
        // A null action draws nothing after the title.
        action?.invoke()
    }
}

@Composable
fun InfoRow(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    stacked: Boolean = false,
) {
    val t = LocalMascotTokens.current
    // The icon is drawn with a null content description, so only the label and value texts carry
    // meaning for accessibility.
    Row(
        modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(36.dp)
                .background(t.surfaceElevated.toComposeColor(), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = t.textSecondary.toComposeColor(),
            )
        }
        Spacer(Modifier.width(12.dp))
        // In stacked mode, the label sits above the value and neither is limited in lines.
        if (stacked) {
            Column(Modifier.weight(1f)) {
                Text(label, color = t.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(2.dp))
                Text(value, color = t.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
            }
        } else {
            // In the inline layout, the weighted label takes the free space and pushes the value
            // to the end. The value is limited to one line and is ellipsized if too long.
            Text(
                label,
                modifier = Modifier.weight(1f),
                color = t.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                value,
                color = t.textPrimary.toComposeColor(),
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// ---------------- buttons ----------------

@Composable
fun PrimaryAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
) {
    val t = LocalMascotTokens.current
    // The button is 50 dp tall with fully rounded ends. When disabled, it uses the outline colour
    // as its background and the secondary text colour for its content. The optional icon comes
    // after the text, as a trailing icon.
    Button(
        onClick = onClick,
        modifier = modifier.height(50.dp),
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = t.primary.toComposeColor(),
            contentColor = t.onPrimary.toComposeColor(),
            disabledContainerColor = t.outline.toComposeColor(),
            disabledContentColor = t.textSecondary.toComposeColor(),
        ),
        contentPadding = PaddingValues(horizontal = 20.dp),
    ) {
        Text(
            text,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (icon != null) {
            Spacer(Modifier.width(8.dp))
            Icon(icon, contentDescription = null, modifier = Modifier.size(17.dp))
        }
    }
}

/** Pill button with a soft accent tint. */
@Composable
fun SoftAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
) {
    val t = LocalMascotTokens.current
    // This uses the same pill shape and height as PrimaryAction. It differs in having a softened
    // accent background, warning-coloured content, 12 dp side padding and a 16 dp icon.
    Button(
        onClick = onClick,
        modifier = modifier.height(50.dp),
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = t.accent.toComposeColor().soft(0.22f),
            contentColor = t.warning.toComposeColor(),
            disabledContainerColor = t.surfaceElevated.toComposeColor(),
            disabledContentColor = t.textSecondary.toComposeColor(),
        ),
        contentPadding = PaddingValues(horizontal = 12.dp),
    ) {
        Text(
            text,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (icon != null) {
            Spacer(Modifier.width(6.dp))
            Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp))
        }
    }
}

@Composable
fun SecondaryTextAction(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val t = LocalMascotTokens.current
    // The text has its own explicit colour, so it is drawn in the secondary text colour whether or
    // not the button is enabled. The button fills the width.
    TextButton(onClick = onClick, modifier = modifier.fillMaxWidth(), enabled = enabled) {
        Text(text, color = t.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelLarge)
    }
}

// ---------------- empty states ----------------

@Composable
fun EmptyState(icon: ImageVector, title: String, body: String, modifier: Modifier = Modifier) {
    val t = LocalMascotTokens.current
    // The icon disc, title and body are centred horizontally, with 40 dp of space above and below
    // the group.
    Column(
        modifier.fillMaxWidth().padding(vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(86.dp)
                .background(t.surfaceElevated.toComposeColor(), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = t.textSecondary.toComposeColor(),
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(title, color = t.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(6.dp))
        Text(body, color = t.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
    }
}

// ---------------- battery ----------------

@Composable
fun BatteryLabel(percent: Int, modifier: Modifier = Modifier) {
    // A negative percent draws nothing, and the function returns before it reads the theme tokens.
    if (percent < 0) return
    val t = LocalMascotTokens.current
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The threshold is inclusive: 25 gives the warning colour, and 26 gives the success
        // colour. The percent is passed unchanged as the format argument of the label.
        Icon(
            MascotIcons.Battery, contentDescription = null, modifier = Modifier.size(15.dp),
            tint = if (percent <= 25) t.warning.toComposeColor() else t.success.toComposeColor(),
        )
        Spacer(Modifier.width(3.dp))
        Text(
            stringResource(R.string.home_battery, percent),
            color = t.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun CheckMark(modifier: Modifier = Modifier) {
    val t = LocalMascotTokens.current
    // This is a 22 dp circle in the primary colour with a 14 dp check mark on top in the onPrimary
    // colour.
    Box(
        modifier.size(22.dp).background(t.primary.toComposeColor(), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(MascotIcons.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = t.onPrimary.toComposeColor())
    }
}

@Composable
fun ArrowForwardIcon(modifier: Modifier = Modifier) {
    val t = LocalMascotTokens.current
    // The tint is onPrimary, the same content colour PrimaryAction uses. The 17 dp size is chained
    // after the caller's modifier.
    Icon(MascotIcons.ArrowRight, contentDescription = null, modifier = modifier.size(17.dp), tint = t.onPrimary.toComposeColor())
}
