/*
 * Wraps a success flag and an appointment list that defaults to empty.
 */
package com.welvivik.patient.model

data class AppointmentsResponse(
    val success: Boolean,
    val appointments: List<Appointment> = emptyList()
)
