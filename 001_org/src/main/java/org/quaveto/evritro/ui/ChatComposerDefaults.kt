/*
 * Holds AUTOFOCUS_DELAY_MS, a 250 ms delay, visible only here.
 */
package org.quaveto.evritro.ui

private object ChatComposerDefaults {
    const val AUTOFOCUS_DELAY_MS: Long = 250L
}
