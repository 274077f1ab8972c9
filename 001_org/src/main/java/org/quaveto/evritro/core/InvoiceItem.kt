/*
 * One invoice line with an Int quantity; the prices are plain strings.
 */
package org.quaveto.evritro.core

data class InvoiceItem(val qty: Int, val name: String, val unitPrice: String, val amount: String)
