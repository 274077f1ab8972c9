/*
 * Forwards the peer straight to ensureProfile and returns its result.
 */
package org.quaveto.evritro.vm

internal suspend fun AppState.ensureBootProfile(peer: String) = ensureProfile(peer)
