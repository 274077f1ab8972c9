package org.quaveto.evritro.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.decodeImage
import org.quaveto.evritro.ui.imageBitmapPng

private const val QR_SHARE_PX = 720
private const val QR_SHARE_PAD = 0.06f
private const val QR_SHARE_LOGO = 0.22f
private const val QR_LOGO_FILL = 0.9f
// Banda de texto sobre el QR (título = nombre). El resto de la foto queda blanca.
private const val QR_SHARE_HEADER = 96
// Pie de texto bajo el QR (subtítulo = handle).
private const val QR_SHARE_FOOTER = 72
private const val QR_SHARE_NAME_SP = 40
private const val QR_SHARE_SUB_SP = 26
// Desplazamiento vertical fino de los textos dentro de sus bandas.
private const val QR_SHARE_TEXT_SHIFT = 4f

/**
 * Compone el QR (Painter vectorial), opcionalmente la [avatar] exportada como
 * logo central, y nombre/handle en una banda y un pie blancos que no cubren el
 * QR. Devuelve la imagen codificada como PNG.
 */
fun qrSharePng(
    qr: Painter,
    avatar: ByteArray?,
    sizePx: Int = QR_SHARE_PX,
    name: String = "",
    subtitle: String = "",
    textMeasurer: TextMeasurer? = null,
): ByteArray? {
    val withText = textMeasurer != null && (name.isNotBlank() || subtitle.isNotBlank())
    val header = if (withText && name.isNotBlank()) QR_SHARE_HEADER else 0
    val footer = if (withText && subtitle.isNotBlank()) QR_SHARE_FOOTER else 0
    // Bitmap height adds only the bands in use: 720 with both texts gives 720x888.
    val bmp = ImageBitmap(sizePx, sizePx + header + footer)
    // A 6% margin on each side: at 720 px that is 43.2 px, so the QR is drawn 633.6 px wide.
    val pad = sizePx * QR_SHARE_PAD
    // An empty array counts as no avatar. If decoding gives null, no logo is drawn.
    val avatarBmp = if (avatar?.isNotEmpty() == true) decodeImage(avatar) else null
    val scope = CanvasDrawScope()
    val density = Density(1f, 1f)
    scope.draw(
        density,
        LayoutDirection.Ltr,
        Canvas(bmp),
        Size(
            sizePx.toFloat(),
            (sizePx + header + footer).toFloat()
        )
    ) {
        // Paint white first so the PNG is opaque and the text bands stay white.
        scope.drawRect(Color.White)
        fun centeredText(text: String, centerY: Float, spSize: Int, bold: Boolean) {
            val style = TextStyle(
                color = Color.Black,
                fontSize = spSize.sp,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            )
            // The !! relies on header or footer being nonzero only when withText holds, which
            // requires a measurer.
            val res = textMeasurer!!.measure(AnnotatedString(text), style)
            scope.drawText(
                res,
                topLeft = Offset(
                    (sizePx - res.size.width) / 2f,
                    centerY - res.size.height / 2f,
                ),
            )
        }
        if (header > 0)
            centeredText(
                name,
                header / 2f + QR_SHARE_TEXT_SHIFT,
                QR_SHARE_NAME_SP,
                true,
            )
        if (footer > 0)
            centeredText(
                subtitle,
                sizePx + header + footer / 2f - QR_SHARE_TEXT_SHIFT,
                QR_SHARE_SUB_SP,
                false,
            )
        // QR pintado vectorialmente por el Painter al tamaño final,
        // desplazado por el margen y la banda superior.
        scope.drawContext.transform.translate(pad, header + pad)
        try {
            with(qr) {
                scope.draw(size = Size(sizePx - 2 * pad, sizePx - 2 * pad))
            }
        } finally {
            // Undo the shift even if the Painter throws, so the ring and logo below use unshifted
            // bitmap coordinates.
            scope.drawContext.transform.translate(-pad, -(header + pad))
        }
        if (avatarBmp != null) {
            // Logo diameter is 22% of the width: 158.4 px at 720. The avatar fills 90% of it
            // (142.56 px), leaving a black ring about 8 px wide.
            val d = sizePx * QR_SHARE_LOGO
            // Centre of the square QR area, pushed down by the header band.
            val cy = header + sizePx / 2f
            scope.drawCircle(Color.Black, radius = d / 2f, center = Offset(sizePx / 2f, cy))
            val inner = d * QR_LOGO_FILL
            val innerTl = Offset((sizePx - inner) / 2f, cy - inner / 2f)
            val avatarPath = Path().apply {
                addOval(Rect(innerTl, Size(inner, inner)))
            }
            scope.clipPath(
                path = avatarPath,
                clipOp = ClipOp.Intersect,
            ) {
                drawImage(
                    avatarBmp,
                    dstOffset = IntOffset(innerTl.x.toInt(), innerTl.y.toInt()),
                    dstSize = IntSize(inner.toInt(), inner.toInt()),
                )
            }
        }
    }
    // El bitmap sale opaco: el fondo se pinta de blanco.
    return imageBitmapPng(bmp)
}
