/*
 * Pairs a success flag with a hospital list, which is empty when omitted.
 */
package com.welvivik.patient.model

data class HospitalsResponse(
    val success: Boolean,
    val hospitals: List<Hospital> = emptyList()
)
