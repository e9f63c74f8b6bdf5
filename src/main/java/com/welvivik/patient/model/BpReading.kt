/*
 * Systolic and diastolic values alongside reading, status and updatedAt strings.
 */
package com.welvivik.patient.model

data class BpReading(val reading: String, val systolic: Int, val diastolic: Int, val status: String, val updatedAt: String)
