/*
 * Shares the current profile key as observable state, starting as null.
 */
package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

object PaymentIdentity {

    val profileKey = MutableStateFlow<String?>(null)
}
