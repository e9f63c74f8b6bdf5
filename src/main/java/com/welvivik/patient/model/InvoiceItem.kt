/*
 * Holds one invoice row with its number, date, amount and status, plus an optional department.
 */
package com.welvivik.patient.model

data class InvoiceItem(
    val id: String,
    val invoiceNumber: String,
    val date: String,
    val amount: Double,
    val status: String,
    val department: String? = null
)
