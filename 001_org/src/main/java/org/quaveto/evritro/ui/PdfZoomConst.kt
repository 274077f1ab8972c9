/*
 * Holds the default PDF zoom factor for use within this module.
 */
package org.quaveto.evritro.ui

internal object PdfZoomConst {
    const val DEFAULT = 1f
}
