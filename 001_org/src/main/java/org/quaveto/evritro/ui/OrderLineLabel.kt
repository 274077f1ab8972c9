/*
 * Labels a line as quantity, "×", then name: qty 2, Tea gives "2× Tea".
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.OrderLine

internal object OrderLineLabel : (OrderLine) -> CharSequence {
    override fun invoke(it: OrderLine) = "${it.qty}× ${it.name}"
}
