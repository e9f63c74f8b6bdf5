/*
 * Holds one discharge summary as immutable values, with dates, diagnosis and medications kept as
 * plain strings.
 */
package com.welvivik.patient.model

/**
 * Optional fields default to null, except dischargeType, which defaults to "Regular" when a caller
 * omits it.
 */
data class DischargeSummaryItem(
    val id: String,
    val summaryNumber: String,
    val admissionDate: String,
    val dischargeDate: String,
    val doctorName: String,
    val department: String,
    val finalDiagnosis: String,
    val dischargeMedications: String? = null,
    val followUpDate: String? = null,
    val followUpDoctor: String? = null,
    val chiefComplaints: String? = null,
    val dischargeType: String? = "Regular"
)
