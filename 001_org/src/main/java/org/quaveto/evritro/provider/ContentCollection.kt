package org.quaveto.evritro.provider

/** Content collections, addressed by their string key. */
enum class ContentCollection(val key: String) {
    PEERS("peers"),
    EVENTS("events");

    companion object {
        /**
         * Returns null for any key without an exact, case-sensitive match.
         */
        fun of(key: String): ContentCollection? = entries.firstOrNull { it.key == key }
    }
}
