/*
 * Holds an optional payment handler taking a feature and a Boolean result callback.
 */
package org.quaveto.evritro.core

object PaymentHost {

    var pay: ((PaidFeature, (Boolean) -> Unit) -> Unit)? = null
}
