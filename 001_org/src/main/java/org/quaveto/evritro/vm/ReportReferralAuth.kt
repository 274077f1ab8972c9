/*
 * Same bound reference to signAsNode, but typed to return a nullable String.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.manager.EventManager

fun reportReferralAuth(eventManager: EventManager): (ByteArray) -> String? =
    eventManager::signAsNode
