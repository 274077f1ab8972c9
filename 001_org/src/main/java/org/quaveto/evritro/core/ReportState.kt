/*
 * String constants naming a report's state: new, starred or archived.
 */
package org.quaveto.evritro.core

object ReportState {
    const val NEW = "new"
    const val STARRED = "starred"
    const val ARCHIVED = "archived"
}
