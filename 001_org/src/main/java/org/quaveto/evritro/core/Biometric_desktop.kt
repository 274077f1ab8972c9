package org.quaveto.evritro.core

/** Biometric isn't available on the desktop target. */
fun biometricSupported(): Boolean = false

fun requestBiometric(onResult: (Boolean) -> Unit) {
    onResult(true) // always succeeds on desktop
}
