package org.quaveto.evritro.core

import androidx.compose.runtime.internal.StabilityInferred

/** Veřejné download linky EvriTro — Android APK a iOS TestFlight. */
@StabilityInferred(parameters = 1)
object DownloadLinks {
    /**
     * Public install targets. Editing them changes where users are sent.
     */
    const val ANDROID_APK = "https://downloads.example/app.apk"
    const val IOS_TESTFLIGHT = "https://testflight.apple.com/join/XXXXXXXX"
}
