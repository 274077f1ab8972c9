/*
 * Forwards a tapped phone number unchanged to dialPhone.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.dialPhone

internal object DialPhoneHandler : (String) -> Unit {
    override fun invoke(n: String) {
        dialPhone(n)
    }
}
