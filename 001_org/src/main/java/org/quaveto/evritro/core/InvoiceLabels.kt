/*
 * Caption texts for an invoice, one string for each heading or field, including payBy and footer.
 */
package org.quaveto.evritro.core

data class InvoiceLabels(
    val supplier: String, val customer: String, val number: String, val issued: String,
    val item: String, val qty: String, val unitPrice: String, val amount: String,
    val total: String, val balance: String, val payBy: String, val footer: String
)
