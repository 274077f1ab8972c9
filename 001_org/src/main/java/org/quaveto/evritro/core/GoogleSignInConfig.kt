/*
 * Holds a mutable, process-wide web client id, null until some code assigns it.
 */
package org.quaveto.evritro.core

object GoogleSignInConfig {
    var webClientId: String? = null
}
