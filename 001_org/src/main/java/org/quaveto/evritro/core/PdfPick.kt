package org.quaveto.evritro.core

/**
 * Platform PDF picking. [registerPdfPicker] installs a lambda that lets the
 * user pick a PDF and returns (fileName, bytes) or null. Stays null where no
 * platform registers one.
 */
var pdfPicker: (suspend () -> Pair<String, ByteArray>?)? = null
    /**
     * Only registerPdfPicker can assign this, and a later registration replaces the earlier one.
     */
    private set

fun registerPdfPicker(picker: suspend () -> Pair<String, ByteArray>?) {
    pdfPicker = picker
}
