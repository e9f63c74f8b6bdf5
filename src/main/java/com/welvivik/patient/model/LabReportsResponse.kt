/*
 * Pairs a success flag with lab report items, which are empty when omitted.
 */
package com.welvivik.patient.model

data class LabReportsResponse(
    val success: Boolean,
    val reports: List<LabReportItem> = emptyList()
)
