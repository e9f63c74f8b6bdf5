/*
 * Describes a hospital together with optional patient fields, mapped to and from JSON through
 * Gson.
 */
package com.welvivik.patient.model

import com.google.gson.annotations.SerializedName

/**
 * Annotated fields are written under the first name and read from either name, so "hospitalName"
 * or "name" fills name. Every parameter has a default, so a no-argument constructor exists and
 * absent fields keep their defaults.
 */
data class Hospital(
    @SerializedName(value = "hospitalId", alternate = ["id"])
    val id: String = "h1",
    @SerializedName(value = "hospitalName", alternate = ["name"])
    val name: String = "CURA Healthcare",
    @SerializedName(value = "hospitalAddress", alternate = ["address"])
    val address: String = "Healthcare Campus",
    @SerializedName(value = "hospitalHelpline", alternate = ["helpline"])
    val helpline: String? = null,
    @SerializedName(value = "hospitalLogo", alternate = ["logoUrl"])
    val logoUrl: String? = null,
    @SerializedName(value = "hospitalPrimaryColor", alternate = ["primaryColor"])
    val primaryColor: String? = null,
    val patientId: String? = null,
    val patientCmr: String? = null,
    val patientName: String? = null,
    val phone: String? = null
)
