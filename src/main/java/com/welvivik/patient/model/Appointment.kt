/*
 * Describes one appointment; only id, doctorName, specialty, date, status and category lack
 * defaults, while doctorId defaults to null and the rest to fixed values.
 */
package com.welvivik.patient.model

data class Appointment(
    val id: String,
    val doctorId: String? = null,
    val doctorName: String,
    val specialty: String,
    val date: String,
    val time: String = "10:30 AM",
    val status: String,
    val category: String,
    val tokenNumber: Int = 1,
    val billAmount: Double = 800.0,
    val paymentStatus: String = "unpaid",
    val instructions: String = "Please arrive 15 mins early.",
    val hospitalName: String = "City Care Hospital",
    val hospitalAddress: String = "Bengaluru"
)
