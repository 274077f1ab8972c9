// Stand-in for compose-pdf (dev.zt64.compose.pdf), which no registry here serves: a PDF document
// for PdfColumn to show. The document comes from icepdf-core, which also renders its pages.
package dev.zt64.compose.pdf

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.awt.image.BufferedImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.icepdf.core.pobjects.Document
import org.icepdf.core.pobjects.Page
import org.icepdf.core.util.GraphicsRenderingHints

/** Holds the document [open] returns; it is opened on first use, off the calling thread. */
class PdfState(private val open: () -> Document) {
    private val lock = Mutex()
    private var document: Document? = null

    // One caller at a time: the document is opened once and rendered page by page.
    private suspend fun <T> withDocument(block: (Document) -> T): T = lock.withLock {
        withContext(Dispatchers.IO) { block(document ?: open().also { document = it }) }
    }

    /** The size of each page in points (1/72 inch). */
    internal suspend fun pageSizes(): List<Size> = withDocument { doc ->
        (0 until doc.numberOfPages).map { i ->
            doc.getPageDimension(i, 0f, 1f).let { Size(it.width.toFloat(), it.height.toFloat()) }
        }
    }

    /** Page [index] as an image of [pixelsPerPoint] pixels per point. */
    internal suspend fun renderPage(index: Int, pixelsPerPoint: Float): ImageBitmap = withDocument { doc ->
        val image = doc.getPageImage(index, GraphicsRenderingHints.SCREEN, Page.BOUNDARY_CROPBOX, 0f, pixelsPerPoint)
        val buffered = image as? BufferedImage
            ?: BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB).also {
                it.createGraphics().apply { drawImage(image, 0, 0, null) }.dispose()
            }
        buffered.toComposeImageBitmap()
    }
}
