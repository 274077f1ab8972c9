package org.quaveto.evritro.provider

/** Assembles the value stored under [key]; null when there is none. */
fun interface EventAssembler<T> {
    /**
     * A single abstract method, so a lambda can implement it.
     */
    suspend fun assemble(key: String): T?
}
