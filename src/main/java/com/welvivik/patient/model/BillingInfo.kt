/*
 * Pairs an outstanding amount with its list of invoice items.
 */
package com.welvivik.patient.model

data class BillingInfo(
    val outstandingAmount: Double,
    val invoices: List<InvoiceItem>
)
