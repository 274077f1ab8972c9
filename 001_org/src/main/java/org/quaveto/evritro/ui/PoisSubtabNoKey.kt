package org.quaveto.evritro.ui

/** Výchozí contentType pro položky seznamu — vždy null. */
internal object PoisSubtabNoKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item shares the null content type.
     */
    override fun invoke(it: Any?): Any? = null
}
