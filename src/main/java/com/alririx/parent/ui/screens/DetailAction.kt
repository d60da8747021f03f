package com.alririx.parent.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/** One tappable action in a detail card. */
private data class DetailAction(
  val icon: ImageVector,
  val label: String,
  val onClick: () -> Unit,
)
