package org.quaveto.evritro.core

/**
 * Constants for building an Accept-Language header.
 */
internal object AcceptLanguage {

    /** The fallback language. */
    const val FALLBACK_LANG = "en"

    /** Quality given to the primary language. */
    const val PRIMARY_Q = "0.9"

    /** Quality given to the fallback language. */
    const val FALLBACK_Q = "0.5"
}
