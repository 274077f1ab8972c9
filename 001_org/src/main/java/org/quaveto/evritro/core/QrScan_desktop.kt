package org.quaveto.evritro.core

// Desktop builds carry no camera scanner.

fun qrScanSupported(): Boolean = false
