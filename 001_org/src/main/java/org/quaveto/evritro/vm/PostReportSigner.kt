/*
 * Hands out the event manager's signAsNode as a reusable function reference.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.manager.EventManager

fun EventManager.postReportSigner(): (ByteArray) -> String = this::signAsNode
