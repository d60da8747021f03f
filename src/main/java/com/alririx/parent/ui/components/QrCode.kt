/*
 * Draws QR codes in Compose. QrCodeImage encodes a string off the main thread through
 * generateQrBitmap, which turns ZXing's bit matrix into a square ARGB bitmap, then shows that
 * bitmap once it is ready. QrFrameCorners separately paints four L-shaped corner marks through
 * drawCorner. The two composables share no state.
 */
package com.alririx.parent.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Side length in pixels of the generated bitmap; ContentScale.Fit scales it to whatever size the
 * modifier gives.
 */
private const val QR_BITMAP_SIZE = 1024

/**
 * Renders [content] as a QR code. The bitmap is generated off the main thread;
 * nothing is shown until it is ready or if encoding fails.
 */
@Composable
fun QrCodeImage(
    content: String,
    modifier: Modifier = Modifier,
    foreground: Color,
    background: Color = Color.White,
    contentDescription: String? = null,
) {
    // The keys restart the producer whenever the text or either color changes; the initial null
    // keeps the image absent until encoding finishes.
    val bitmap by produceState<ImageBitmap?>(null, content, foreground, background) {
        value = withContext(Dispatchers.Default) {
            // Any exception, including WriterException, becomes null, so a failure shows nothing
            // instead of crashing.
            runCatching {
                generateQrBitmap(content, foreground.toArgb(), background.toArgb()).asImageBitmap()
            }.getOrNull()
        }
    }

    bitmap?.let {
        Image(
            bitmap = it,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Four-corner QR frame marks, in [color].
 */
@Composable
fun QrFrameCorners(
    color: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        // Sizes are in dp and converted to pixels, so the marks keep their physical size across
        // screen densities.
        val len = 26.dp.toPx()
        val stroke = 3.dp.toPx()
        val pad = 2.dp.toPx()
        val w = size.width
        val h = size.height
        // Top-left
        drawCorner(color, len, stroke, pad, pad, +1f, +1f)
        // Top-right
        drawCorner(color, len, stroke, w - pad, pad, -1f, +1f)
        // Bottom-left
        drawCorner(color, len, stroke, pad, h - pad, +1f, -1f)
        // Bottom-right
        drawCorner(color, len, stroke, w - pad, h - pad, -1f, -1f)
    }
}

/**
 * The dx and dy signs choose which way each arm extends from the corner point (x, y). For the
 * top-right mark, x is w - pad and dx is -1, so the horizontal arm runs leftward into the frame.
 */
private fun DrawScope.drawCorner(
    color: Color,
    len: Float,
    stroke: Float,
    x: Float,
    y: Float,
    dx: Float,
    dy: Float,
) {
    drawLine(color, Offset(x, y), Offset(x + dx * len, y), stroke, cap = StrokeCap.Round)
    drawLine(color, Offset(x, y), Offset(x, y + dy * len), stroke, cap = StrokeCap.Round)
}

@Throws(WriterException::class)
private fun generateQrBitmap(content: String, foreground: Int, background: Int): Bitmap {
    // MARGIN is the quiet zone in modules, and error correction level M trades capacity for damage
    // tolerance.
    val matrix = QRCodeWriter().encode(
        content,
        BarcodeFormat.QR_CODE,
        QR_BITMAP_SIZE,
        QR_BITMAP_SIZE,
        mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 2,
        ),
    )
    val pixels = IntArray(QR_BITMAP_SIZE * QR_BITMAP_SIZE)
    for (y in 0 until QR_BITMAP_SIZE) {
        val row = y * QR_BITMAP_SIZE
        for (x in 0 until QR_BITMAP_SIZE) {
            // The BitMatrix is indexed as column then row, while pixels is row-major.
            pixels[row + x] = if (matrix[x, y]) foreground else background
        }
    }
    return Bitmap.createBitmap(pixels, QR_BITMAP_SIZE, QR_BITMAP_SIZE, Bitmap.Config.ARGB_8888)
}
