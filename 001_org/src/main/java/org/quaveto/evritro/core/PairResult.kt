/*
 * Lists four pairing outcomes, keeping FAILED separate from UNKNOWN.
 */
package org.quaveto.evritro.core

enum class PairResult {
    CLI_PAIRED,

    REFERRAL_PAIRED,

    FAILED,

    UNKNOWN,
}
