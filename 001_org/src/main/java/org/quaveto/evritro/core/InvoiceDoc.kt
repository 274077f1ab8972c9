/*
 * Invoice record with read-only fields: party details as lists of lines, the items, amounts held
 * as strings, the payment state and the caption texts in labels.
 */
package org.quaveto.evritro.core

data class InvoiceDoc(
    val title: String, val number: String, val issued: String,
    val supplier: List<String>, val customer: List<String>, val items: List<InvoiceItem>,
    val total: String, val balance: String, val paid: Boolean,
    val status: String?, val payLink: String?,
    val labels: InvoiceLabels
)
