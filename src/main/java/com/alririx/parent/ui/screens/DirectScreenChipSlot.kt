/*
 * Packages the fourteen arguments of one DirectScreenChip call into an object that can be passed
 * wherever a @Composable () -> Unit slot is expected, so invoking it later renders the chip with
 * exactly these values.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal class DirectScreenChipSlot (
    private val modifier: Modifier,
    private val icon: ImageVector,
    private val label: String,
    private val value: String,
    private val selected: Boolean?,
    private val enabled: Boolean,
    private val checked: Boolean,
    private val containerColor: Color,
    private val contentColor: Color,
    private val borderColor: Color,
    private val iconTint: Color,
    private val textColor: Color,
    private val isBadge: Boolean,
    private val onClick: () -> Unit
) : @Composable () -> Unit {
  @Composable
  override operator fun invoke() {
    // Every field is forwarded unchanged, including a null selected, so DirectScreenChip's own
    // handling of null applies here.
    DirectScreenChip(modifier = modifier, icon = icon, label = label, value = value, selected = selected, enabled = enabled, checked = checked, containerColor = containerColor, contentColor = contentColor, borderColor = borderColor, iconTint = iconTint, textColor = textColor, isBadge = isBadge, onClick = onClick)
  }
}
