package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/** Session-only signals raised when the user comes back from a payment page. */
object PaymentReturn {
    /** Which feature the user just paid for; grants nothing by itself. */
    val paid = MutableStateFlow<PaidFeature?>(null)

    /** Set when the user returns from a donation. */
    val donated = MutableStateFlow(false)

    /** Which amount the user donated, if the return reported it. */
    val donatedAmount = MutableStateFlow<String?>(null)

    /** Set when the user returns from a promotion payment. */
    val promoted = MutableStateFlow(false)
}
