package org.quaveto.evritro.ui.components

// UI tuning values for the startup dialog host.

internal object StartupDialogHostDefaults {

    /** Fade-in duration of the scrim, in milliseconds. */
    const val SCRIM_FADE_IN_MS = 450

    /** Fade-in duration for dialog transitions, in milliseconds. */
    const val FADE_IN_MS = 350

    /** Fade-out duration, in milliseconds — shorter than fade-in. */
    const val FADE_OUT_MS = 200

}
