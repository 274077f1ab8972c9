/*
 * Shows the bundled user guide PDF on desktop. It picks a PDF resource by language and copies it
 * to a temporary file on the IO dispatcher. That file then goes to a zoomable PDF column, with a
 * loading icon shown until the file exists. Raw PDF bytes are not rendered.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import dev.zt64.compose.pdf.PdfState

import java.io.File
import java.io.InputStream
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.icepdf.core.pobjects.Document
import org.quaveto.evritro.ui.components.EmptyListIcon

/**
 * Czech and Slovak get guide-cs.pdf, and every other language, such as en, gets guide.pdf.
 */
private fun guideResourceName(): String =
    if (Locale.getDefault().language == "cs" || Locale.getDefault().language == "sk") {
        "guide-cs.pdf"
    } else {
        "guide.pdf"
    }

private fun guideStream(): InputStream? =
    Thread.currentThread().contextClassLoader?.getResourceAsStream(guideResourceName())

/**
 * Whether the bundled guide PDF can be found on the classpath.
 */
fun helpPdfSupported(): Boolean =
    runCatching { guideStream()?.use { true } ?: false }.getOrDefault(false)

// Desktop renders nothing for raw PDF bytes.
@Composable
fun PdfBytesView(pdf: ByteArray, modifier: Modifier) {
}

@Composable
fun HelpPdfView(modifier: Modifier) {
    val file by produceState<File?>(null) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                val out = File(System.getProperty("java.io.tmpdir"), "evritro-${guideResourceName()}")
                // If the resource is missing, the result is null. Any exception thrown while
                // copying also gives null, through getOrNull.
                guideStream()?.use { input -> out.outputStream().use { input.copyTo(it) } } ?: return@runCatching null
                out
            }.getOrNull()
        }
    }
    val f = file
    if (f != null) {
        // Keyed on the file, so the document is built once per file and not on every
        // recomposition.
        val pdfState = remember(f) { PdfState { Document().apply { setFile(f.absolutePath) } } }
        ZoomablePdfColumn(pdfState, modifier)
    } else {
        EmptyListIcon(loading = true)
    }
}
