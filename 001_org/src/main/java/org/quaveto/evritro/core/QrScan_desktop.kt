package org.quaveto.evritro.core

// Desktop builds carry no camera scanner.

actual fun qrScanSupported(): Boolean = false
