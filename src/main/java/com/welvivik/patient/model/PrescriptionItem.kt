/*
 * Prescription record; notes may be null and the medicines list defaults to empty.
 */
package com.welvivik.patient.model

data class PrescriptionItem(
    val id: String,
    val doctorName: String,
    val date: String,
    val diagnosis: String,
    val notes: String? = null,
    val medicines: List<Medicine> = emptyList()
)
