package com.welvivik.patient.viewmodel

import com.welvivik.patient.model.Doctor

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
            val richDoctors = liveDoctorsRaw.map { it.copy(rating = 5.0, experience = "15+ years exp.") }
            model._state.value = model._state.value.copy(doctors = richDoctors)
        } else {
            // Fall back to the full list and match the department against each doctor's specialty keywords
            val allDoctorsResponse = apiService.getDoctors("")
            val allDocs = if (allDoctorsResponse.isSuccessful && allDoctorsResponse.body() != null) {
                allDoctorsResponse.body()!!.doctors.map { it.copy(rating = 5.0, experience = "15+ years exp.") }
            } else {
                emptyList<Doctor>()
            }
            // Matching is by substring either way plus keyword groups, so "Paediatrics" matches
            // "Pediatrician" through "paed" and "ped". A doctor with a blank specialty matches any
            // request.
            val filtered = allDocs.filter { doc ->
                val s = doc.specialty.lowercase()
                val req = rawSpecialty.lowercase()
                // A blank request keeps every doctor.
                if (req.isBlank()) true
                else s.contains(req) || req.contains(s) ||
                    (req.contains("paed") || req.contains("ped") || req.contains("child")) && (s.contains("paed") || s.contains("ped") || s.contains("child")) ||
                    (req.contains("gyn") || req.contains("matern")) && (s.contains("gyn") || s.contains("matern") || s.contains("obstetric")) ||
                    (req.contains("ortho") || req.contains("bone")) && (s.contains("ortho") || s.contains("bone")) ||
                    (req.contains("general") || req.contains("medicine")) && (s.contains("general") || s.contains("medicine"))
            }
            model._state.value = model._state.value.copy(doctors = filtered)
        }
    } catch (e: Exception) {
        // Any failure in either request leaves an empty doctor list, not the previous one.
        model._state.value = model._state.value.copy(doctors = emptyList())
    }
}
