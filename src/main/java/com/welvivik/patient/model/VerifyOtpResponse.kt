/*
 * Holds a verify-OTP result; every field except success defaults to null when omitted.
 */
package com.welvivik.patient.model

data class VerifyOtpResponse(
    val success: Boolean,
    val token: String? = null,
    val patient: PatientProfile? = null,
    val hospital: Hospital? = null,
    val dependents: List<PatientProfile>? = null,
    val error: String? = null
)
