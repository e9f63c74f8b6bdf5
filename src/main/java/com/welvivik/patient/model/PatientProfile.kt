/*
 * Patient record mapped by Gson; each alternate name lets that field also be read from a
 * patientId, patientCmr or patientName key.
 */
package com.welvivik.patient.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin code can build a profile from any subset of arguments.
 */
data class PatientProfile(
    @SerializedName(value = "id", alternate = ["patientId"])
    val id: String = "p1",

    @SerializedName(value = "cmr", alternate = ["patientCmr"])
    val cmr: String = "CMR-2026-1001",

    @SerializedName(value = "name", alternate = ["patientName"])
    val name: String = "Patient",

    val phone: String = "",
    val email: String? = null,
    val age: Int? = null,
    val gender: String? = null,
    val address: String? = null,
    val bloodGroup: String? = "B+"
)
