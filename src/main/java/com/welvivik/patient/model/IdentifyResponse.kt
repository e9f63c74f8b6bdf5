/*
 * Carries success and registered flags plus hospitals, a suggested hospital and dependent
 * profiles; omitted fields fall back to false, zero, null or empty.
 */
package com.welvivik.patient.model

data class IdentifyResponse(
    val success: Boolean,
    val registered: Boolean,
    val singleHospital: Boolean = false,
    val count: Int = 0,
    val message: String? = null,
    val hospitals: List<Hospital> = emptyList(),
    val suggestedHospital: Hospital? = null,
    val dependents: List<PatientProfile> = emptyList()
)
