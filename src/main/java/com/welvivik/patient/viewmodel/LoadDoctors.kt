package com.welvivik.patient.viewmodel

import com.welvivik.patient.model.Doctor
import kotlin.coroutines.cancellation.CancellationException

suspend fun loadDoctors(department: String, model: PatientAppViewModel) {
    val selected = department.ifBlank { "All Specialists" }
    // Set before the request, so the chosen department stays even when loading fails.
    model._state.value = model._state.value.copy(selectedDepartment = selected)
    try {
        // An empty specialty asks the API for every doctor, with no filter.
        val rawSpecialty = if (selected.equals("All", ignoreCase = true) || selected.equals("All Specialists", ignoreCase = true)) "" else selected
        val apiService = model.apiService
        val response = apiService.getDoctors(rawSpecialty)
        
        val liveDoctorsRaw = if (response.isSuccessful && response.body() != null) {
            response.body()!!.doctors
        } else {
            emptyList()
        }

        if (liveDoctorsRaw.isNotEmpty()) {
            model._state.value = model._state.value.copy(doctors = liveDoctorsRaw)
        } else {
            // Fall back to the full list and match the department against each doctor's specialty keywords
            val allDoctorsResponse = apiService.getDoctors("")
            val allDocs = if (allDoctorsResponse.isSuccessful && allDoctorsResponse.body() != null) {
                allDoctorsResponse.body()!!.doctors
            } else {
                emptyList<Doctor>()
            }
            // Matching is by substring either way plus keyword groups, so "Paediatrics" matches
            // "Pediatrician" through "paed" and "ped"; "ortho" words, which hold "paed" or "ped",
            // stay out of that group. A doctor with a blank specialty matches any request.
            val filtered = allDocs.filter { doc ->
                val s = doc.specialty.lowercase()
                val req = rawSpecialty.lowercase()
                // A blank request keeps every doctor.
                if (req.isBlank()) true
                else s.contains(req) || req.contains(s) ||
                    (req.contains("paed") || req.contains("ped") || req.contains("child")) && !req.contains("ortho") &&
                        (s.contains("paed") || s.contains("ped") || s.contains("child")) && !s.contains("ortho") ||
                    (req.contains("gyn") || req.contains("matern")) && (s.contains("gyn") || s.contains("matern") || s.contains("obstetric")) ||
                    (req.contains("ortho") || req.contains("bone")) && (s.contains("ortho") || s.contains("bone")) ||
                    (req.contains("general") || req.contains("medicine")) && (s.contains("general") || s.contains("medicine"))
            }
            model._state.value = model._state.value.copy(doctors = filtered)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any failure in either request leaves an empty doctor list, not the previous one.
        model._state.value = model._state.value.copy(doctors = emptyList())
    }
}
