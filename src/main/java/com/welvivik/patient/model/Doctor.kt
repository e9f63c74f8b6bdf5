/*
 * Holds one doctor's listing details; rating, reviewCount and experience take fixed defaults when
 * a caller omits them, and photoUrl may be null.
 */
package com.welvivik.patient.model

data class Doctor(
    val id: String,
    val name: String,
    val specialty: String,
    val qualifications: String,
    val consultationFee: Double,
    val schedule: String,
    val rating: Double = 5.0,
    val reviewCount: Int = 1200,
    val experience: String = "15+ years exp.",
    val photoUrl: String? = null
)
