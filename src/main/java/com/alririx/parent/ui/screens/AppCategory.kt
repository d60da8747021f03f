/*
 * Each category is bound to a localized label resource and a Material icon, so anything that
 * groups or shows apps by category reads both from the enum. The entries are declared in a fixed
 * order, and that order sets their ordinals and the sequence returned by entries.
 */
package com.alririx.parent.ui.screens

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.ui.graphics.vector.ImageVector
import com.alririx.parent.R

/**
 * Presentation categories for the installed-apps screen, used to group apps
 * for display.
 */
internal enum class AppCategory(@StringRes val labelRes: Int, val icon: ImageVector) {
    /**
     * Moving an entry changes its ordinal and its place in entries, so the order of this list
     * matters.
     */
    VIDEO(R.string.apps_category_video, Icons.Filled.PlayCircle),
    GAMES(R.string.apps_category_games, Icons.Filled.SportsEsports),
    /**
     * The AutoMirrored icon variant flips in right-to-left layouts, unlike the other icons here.
     */
    SOCIAL(R.string.apps_category_social, Icons.AutoMirrored.Filled.Chat),
    EDUCATION(R.string.apps_category_education, Icons.Filled.School),
    TOOLS(R.string.apps_category_tools, Icons.Filled.Build),
    OTHER(R.string.apps_category_other, Icons.Filled.Category),
    /**
     * SYSTEM is declared last, so it has the highest ordinal.
     */
    SYSTEM(R.string.apps_category_system, Icons.Filled.Settings),
}
