/*
 * Immutable value holding one medicine's name, dosage, frequency and duration, all as strings.
 */
package com.welvivik.patient.model

data class Medicine(
    val name: String,
    val dosage: String,
    val frequency: String,
    val duration: String
)
