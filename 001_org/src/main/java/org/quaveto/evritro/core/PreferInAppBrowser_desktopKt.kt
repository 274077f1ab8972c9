@file:JvmName("PreferInAppBrowser_desktopKt")

package org.quaveto.evritro.core

// Desktop always opens links in the system browser.
fun preferInAppBrowser(): Boolean = false
