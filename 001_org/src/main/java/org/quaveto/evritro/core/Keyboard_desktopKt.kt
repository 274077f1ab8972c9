@file:JvmName("Keyboard_desktopKt")

package org.quaveto.evritro.core

// Desktop has no soft keyboard to hide.
fun hideSoftKeyboard() {
    // no-op
}
