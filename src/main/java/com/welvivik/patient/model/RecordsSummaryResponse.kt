/*
 * Pairs a success flag with the medical record summary it returns.
 */
package com.welvivik.patient.model

data class RecordsSummaryResponse(val success: Boolean, val summary: MedicalRecordSummary)
