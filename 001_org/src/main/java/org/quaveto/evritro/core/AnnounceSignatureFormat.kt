/*
 * Declares three named signature format constants, in fixed declaration order.
 */
package org.quaveto.evritro.core

enum class AnnounceSignatureFormat {
    LEGACY,
    LEGACY_DELETED_EXPLICIT,
    NON_NULL_29_9,

}
