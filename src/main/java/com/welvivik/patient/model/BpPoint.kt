/*
 * One systolic and diastolic pair, with optional label and date that default to null.
 */
package com.welvivik.patient.model

data class BpPoint(val label: String? = null, val date: String? = null, val systolic: Int, val diastolic: Int)
