/*
 * Keeps filter text per name in process memory; unknown names read back empty.
 */
package org.quaveto.evritro.ui

object FilterMemory {
    private val values: MutableMap<String, String> = mutableMapOf()

    fun read(name: String) = values[name].orEmpty()

    fun write(name: String, value: String) {
        values[name] = value
    }
}
