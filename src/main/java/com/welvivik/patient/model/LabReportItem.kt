/*
 * Describes one lab report with its test, department and sign-off details; status defaults to
 * "Authorized" when not given.
 */
package com.welvivik.patient.model

data class LabReportItem(
    val id: String,
    val reportNumber: String,
    val testName: String,
    val department: String,
    val authorizedAt: String,
    val authorizedBy: String,
    val status: String = "Authorized"
)
