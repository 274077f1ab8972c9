package org.quaveto.evritro.vm

import org.quaveto.evritro.manager.EventManager

/** Podpis dat profilovým klíčem přes EventManager. */
internal fun profileSigner(eventManager: EventManager): (ByteArray) -> String = eventManager::signAsProfile
