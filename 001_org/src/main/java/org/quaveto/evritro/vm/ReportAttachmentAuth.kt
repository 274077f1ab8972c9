/*
 * Exposes eventManager.signAsNode as a function from a byte array to a String.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.manager.EventManager

fun reportAttachmentAuth(eventManager: EventManager): (ByteArray) -> String =
    eventManager::signAsNode
