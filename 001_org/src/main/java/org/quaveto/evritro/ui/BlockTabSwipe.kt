/*
 * Holds the tab-swipe gate while this composable stays composed and releases it on disposal. The
 * Unit key means it acquires only once.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

@Composable
fun BlockTabSwipe() {
    DisposableEffect(Unit) {
        TabSwipeGate.acquire()
        onDispose { TabSwipeGate.release() }
    }
}
