/*
 * Wraps a success flag and a discharge summary list defaulting to empty.
 */
package com.welvivik.patient.model

data class DischargeSummariesResponse(
    val success: Boolean,
    val dischargeSummaries: List<DischargeSummaryItem> = emptyList()
)
