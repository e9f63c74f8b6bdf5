/*
 * Profile reply with a success flag; dependents reuse PatientProfile, and all other fields may be
 * null.
 */
package com.welvivik.patient.model

data class ProfileResponse(
    val success: Boolean,
    val patient: PatientProfile? = null,
    val hospital: Hospital? = null,
    val dependents: List<PatientProfile>? = null,
    val error: String? = null
)
