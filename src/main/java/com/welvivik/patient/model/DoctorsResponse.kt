/*
 * Pairs a success flag with the returned doctors; the list defaults to empty when omitted.
 */
package com.welvivik.patient.model

data class DoctorsResponse(
    val success: Boolean,
    val doctors: List<Doctor> = emptyList()
)
