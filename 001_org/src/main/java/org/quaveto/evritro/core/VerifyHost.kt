package org.quaveto.evritro.core

// Registered verification hook: it is called with a `proceed` callback that
// receives the verification result. Null when nothing is registered.
object VerifyHost {
    /**
     * Null means no hook; when set, it must call proceed with the result.
     */
    var verify: ((proceed: (Boolean) -> Unit) -> Unit)? = null
}
