/*
 * Counts four kinds of medical records, each zero unless given.
 */
package com.welvivik.patient.model

data class MedicalRecordSummary(
    val labReports: Int = 0,
    val radiologyReports: Int = 0,
    val prescriptions: Int = 0,
    val dischargeSummaries: Int = 0
)
