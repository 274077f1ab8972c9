package org.quaveto.evritro.ui.components

/**
 * Where the "share the app" action sends people, per platform: Android gets
 * the APK download, iOS gets the TestFlight invite.
 */
enum class ShareAppTarget(val url: String) {
    /**
     * Each url is fixed at compile time; changing a link means editing its constant here.
     */
    Android("https://app-downloads.example/app.apk"),
    Ios("https://testflight.apple.com/join/XXXXXXXX"),
}
