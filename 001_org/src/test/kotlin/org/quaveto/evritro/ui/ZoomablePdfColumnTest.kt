/*
 * Writes a two-page PDF by hand, shows it in ZoomablePdfColumn through an icepdf Document, and
 * checks pixels on a screenshot. The first page must be red, the second blue below it, and nothing
 * may follow. Sample points are given as fractions of the captured image, so screen density does
 * not move them.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import dev.zt64.compose.pdf.PdfState
import java.io.File
import kotlin.test.Test
import kotlin.test.assertTrue
import org.icepdf.core.pobjects.Document

class ZoomablePdfColumnTest {
    /** A PDF of square 100 pt pages, each filled with one RGB colour. */
    private fun writePdf(file: File, vararg fills: String) {
        // Object 1 is the catalog and object 2 the page tree. Page i gets object 3 + 2i and its
        // content stream 4 + 2i, so two fills give Kids [3 0 R 5 0 R] with contents 4 and 6.
        val objects = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${fills.indices.joinToString(" ") { "${3 + 2 * it} 0 R" }}] /Count ${fills.size} >>",
        )
        fills.forEachIndexed { i, rgb ->
            val content = "$rgb rg 0 0 100 100 re f"
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents ${4 + 2 * i} 0 R >>"
            // Written in ISO-8859-1, each character is one byte, so the string length is the
            // stream's byte length.
            objects += "<< /Length ${content.length} >>\nstream\n$content\nendstream"
        }
        val out = StringBuilder("%PDF-1.4\n")
        // Each offset is read before its object is appended, which gives the byte position where
        // that object starts.
        val offsets = objects.mapIndexed { i, body ->
            out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = out.length
        // The xref table holds one entry more than there are objects: entry 0 is the free head,
        // and each offset is written as a ten-digit field.
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        // startxref points at the position recorded just before the xref table was appended.
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        file.writeText(out.toString(), Charsets.ISO_8859_1)
    }

    /**
     * Colours match when each RGB channel differs by less than 0.1; alpha is ignored.
     */
    private fun PixelMap.near(x: Int, y: Int, c: Color): Boolean {
        val p = this[x, y]
        return kotlin.math.abs(p.red - c.red) < 0.1f && kotlin.math.abs(p.green - c.green) < 0.1f &&
            kotlin.math.abs(p.blue - c.blue) < 0.1f
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun showsEachPageOfTheGivenPdf() = runComposeUiTest {
        val pdf = File.createTempFile("pages", ".pdf").apply { deleteOnExit() }
        writePdf(pdf, "1 0 0", "0 0 1")
        // Opened as HelpPdfView opens its guide: an icepdf Document set to the file's path.
        setContent {
            ZoomablePdfColumn(PdfState { Document().apply { setFile(pdf.absolutePath) } }, Modifier.size(100.dp, 300.dp))
        }
        // Pages are as wide as the column: 100 dp squares, 8 dp apart.
        fun shown(): PixelMap = onRoot().captureToImage().toPixelMap()
        // Waits until both pages have rendered. With 100 dp pages 8 dp apart, page 1 covers 0–100
        // dp and page 2 covers 108–208 dp, so 50 dp lies in the first and 160 dp in the second.
        waitUntil(timeoutMillis = 20_000) {
            shown().let { it.near(50 * it.width / 100, 50 * it.height / 300, Color.Red) && it.near(50 * it.width / 100, 160 * it.height / 300, Color.Blue) }
        }
        val shot = shown()
        // Checks points near the page edges: 5,5 inside page 1, and 95,200 inside page 2.
        assertTrue(shot.near(5 * shot.width / 100, 5 * shot.height / 300, Color.Red), "page 1 fills its square")
        assertTrue(shot.near(95 * shot.width / 100, 200 * shot.height / 300, Color.Blue), "page 2 below it")
        // At 250 dp, below page 2's end at 208 dp, no blue may show.
        assertTrue(!shot.near(50 * shot.width / 100, 250 * shot.height / 300, Color.Blue), "no third page")
    }
}
