/*
 * Draws the pairing code as a QR image, with a 200dp QR centred in a 224dp box and corner marks
 * spanning that whole box. The code from the UI state feeds both the QR content and its spoken
 * description. The theme tokens set the QR's foreground and the corner colour, while the QR
 * background stays white.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.PairingUiState
import com.alririx.parent.ui.components.QrCodeImage
import com.alririx.parent.ui.components.QrFrameCorners
import com.alririx.parent.ui.theme.toComposeColor

/**
 * The QR of the pairing code; the caller shows it only once the state holds a code.
 */
@Composable
internal fun PairingQrContent(
    tokens: ThemeTokens,
    state: PairingUiState,
) {
    // The 10dp padding on each side around the 224dp box makes the whole block 224 + 2 × 10 =
    // 244dp square.
    Box(
                modifier = Modifier.padding(10.dp),
                contentAlignment = Alignment.Center,
            ) {
                // 224dp container: the 200dp QR is centred and the frame
                // fills the whole container.
                Box(
                    modifier = Modifier.size(224.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // A null code throws NullPointerException here, so this assertion depends on
                    // the caller's check.
                    val code = state.code!!
                    // Composed before the corners, so the frame is drawn on top of it within the
                    // same box.
                    QrCodeImage(
                        content = code,
                        modifier = Modifier
                            .size(200.dp)
                            .clip(RoundedCornerShape(12.dp)),
                        foreground = tokens.textPrimary.toComposeColor(),
                        background = Color.White,
                        contentDescription = stringResource(R.string.cd_pairing_qr, code),
                    )

                    // Frame corners around the QR.
                    QrFrameCorners(
                        color = tokens.primary.toComposeColor(),
                        modifier = Modifier.size(224.dp),
                    )
                }
            }
}
