/*
 * Prescriptions reply: a success flag plus a prescription list that defaults to empty.
 */
package com.welvivik.patient.model

data class PrescriptionsResponse(
    val success: Boolean,
    val prescriptions: List<PrescriptionItem> = emptyList()
)
