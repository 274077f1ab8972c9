package org.quaveto.evritro.vm

import org.quaveto.evritro.core.PaymentRecord

/**
 * Exposes PaymentRecord decode as a plain (String) -> PaymentRecord? function.
 */
internal class PaidUntilDecoder(
    private val receiver: PaymentRecord.Companion
) : (String) -> PaymentRecord? {
    override fun invoke(p1: String): PaymentRecord? = receiver.decode(p1)
}
