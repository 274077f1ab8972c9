package org.quaveto.evritro.data

/**
 * Klíče vázané na zařízení, ne na profilový slot.
 */
object DeviceLocalKv {
    /**
     * Lookups match these names exactly, as plain set members.
     */
    val KEYS: Set<String> = setOf("tab_hidden", "tab_order")
}
