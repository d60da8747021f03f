package com.alririx.parent.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance

import com.alririx.parent.shared.theme.ThemeTokens

/** The active theme tokens; MascotTheme provides them. */
val LocalMascotTokens: ProvidableCompositionLocal<ThemeTokens> =
    staticCompositionLocalOf { error("No ThemeTokens provided: wrap the content in MascotTheme") }

/**
 * Provides the tokens through LocalMascotTokens and a Material 3 theme whose colour scheme is built
 * from them, so MaterialTheme.colorScheme and the default typography follow the active palette.
 * A dark background gives a dark scheme as the base for the slots the tokens do not name.
 */
@Composable
fun MascotTheme(tokens: ThemeTokens, content: @Composable () -> Unit) {
    val background = tokens.background.toComposeColor()
    val surface = tokens.surface.toComposeColor()
    val danger = tokens.danger.toComposeColor()
    val base = if (background.luminance() < 0.5f) darkColorScheme() else lightColorScheme()
    val colorScheme = base.copy(
        primary = tokens.primary.toComposeColor(),
        onPrimary = tokens.onPrimary.toComposeColor(),
        secondary = tokens.secondary.toComposeColor(),
        onSecondary = tokens.onPrimary.toComposeColor(),
        tertiary = tokens.accent.toComposeColor(),
        onTertiary = tokens.onPrimary.toComposeColor(),
        background = background,
        onBackground = tokens.textPrimary.toComposeColor(),
        surface = surface,
        onSurface = tokens.textPrimary.toComposeColor(),
        surfaceVariant = tokens.surfaceElevated.toComposeColor(),
        onSurfaceVariant = tokens.textSecondary.toComposeColor(),
        outline = tokens.outline.toComposeColor(),
        outlineVariant = tokens.outline.toComposeColor().soft(0.55f).compositeOver(surface),
        error = danger,
        onError = tokens.onPrimary.toComposeColor(),
        errorContainer = danger.soft(0.14f).compositeOver(surface),
        onErrorContainer = danger,
        scrim = tokens.scrim.toComposeColor(),
    )
    CompositionLocalProvider(LocalMascotTokens provides tokens) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
