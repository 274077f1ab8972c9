package org.quaveto.evritro.core

/** Základna stěny: bez nastavení Tipa nikoho neblokuje. */
object TipGate {
    /**
     * Drží komunikační rovina pozastavenou? Výchozí hodnota nic neblokuje.
     */
    var locked: suspend (String) -> Boolean = { false }
}
