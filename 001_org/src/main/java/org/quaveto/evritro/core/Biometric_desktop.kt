package org.quaveto.evritro.core

/** Biometric isn't available on the desktop target. */
actual fun biometricSupported(): Boolean = false

actual fun requestBiometric(onResult: (Boolean) -> Unit) {
    onResult(true) // always succeeds on desktop
}
