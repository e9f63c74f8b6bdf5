/*
 * Holds one immutable snapshot of the patient app's state, covering navigation, the patient and
 * dependents, hospitals, booking, records, vitals, billing and preferences, with each change made
 * as a new instance through the generated copy().
 */
package com.welvivik.patient.viewmodel

import com.welvivik.patient.model.Appointment
import com.welvivik.patient.model.BillingInfo
import com.welvivik.patient.model.DischargeSummaryItem
import com.welvivik.patient.model.Doctor
import com.welvivik.patient.model.Hospital
import com.welvivik.patient.model.LabReportItem
import com.welvivik.patient.model.MedicalRecordSummary
import com.welvivik.patient.model.PatientProfile
import com.welvivik.patient.model.PrescriptionItem
import com.welvivik.patient.model.VitalsData

/**
 * Every parameter has a default, so PatientAppState() is the starting state: route "splash" with a
 * back stack holding only "splash", and no patient, hospital, doctor, appointment or lab report
 * selected. Every list is empty and both preference switches are off. A null selected field means
 * nothing is chosen, and data class equality compares all fields, including list contents.
 */
data class PatientAppState(
    // Navigation
    val currentRoute: String = "splash",
    val backStack: List<String> = listOf("splash"),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,

    // Patient Details
    val currentPatient: PatientProfile? = null,
    val dependents: List<PatientProfile> = emptyList(),

    // Hospital Context
    val activeHospital: Hospital? = null,
    val registeredHospitals: List<Hospital> = emptyList(),
    val availableHospitals: List<Hospital> = emptyList(),

    // Session Auth Flow
    val maskedPhone: String = "+91 ******4321",
    val pendingIdentifier: String = "",

    // Booking & Appointments
    val departments: List<String> = emptyList(),
    val selectedDepartment: String = "All Specialists",
    val doctors: List<Doctor> = emptyList(),
    val selectedDoctor: Doctor? = null,
    val appointments: List<Appointment> = emptyList(),
    val selectedAppointment: Appointment? = null,

    // Medical Records & Reports
    val recordSummary: MedicalRecordSummary = MedicalRecordSummary(),
    val labReports: List<LabReportItem> = emptyList(),
    val selectedLabReport: LabReportItem? = null,
    val prescriptions: List<PrescriptionItem> = emptyList(),
    val dischargeSummaries: List<DischargeSummaryItem> = emptyList(),

    // Vitals & Billing
    val vitalsData: VitalsData? = null,
    val billingInfo: BillingInfo? = null,

    // Preferences Options
    val isDarkMode: Boolean = false,
    val isBiometricEnabled: Boolean = false
)
