package org.quaveto.evritro.vm

import org.quaveto.evritro.core.CliCloneFilter

/** Decides which paths of the clone go into the upload zip. */
internal class AppStateUploadCliCloneZip(private val filter: CliCloneFilter) : (String) -> Boolean {
    /**
     * True keeps the path in the zip; the filter alone decides.
     */
    override fun invoke(path: String): Boolean = filter.includes(path)
}
