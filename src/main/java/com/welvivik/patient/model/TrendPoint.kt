/*
 * Holds one labelled numeric trend value with an optional status string.
 */
package com.welvivik.patient.model

data class TrendPoint(val label: String, val value: Double, val status: String? = null)
