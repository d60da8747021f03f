/*
 * Bundles one keyed feature entry's label and subtitle resources, icon, and FeatureTarget.
 */
package com.alririx.parent.ui.screens

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

internal data class ChildFeatureEntry(
  val key: String,
  @param:StringRes val labelRes: Int,
  @param:StringRes val subtitleRes: Int,
  val icon: ImageVector,
  val target: FeatureTarget,
)
