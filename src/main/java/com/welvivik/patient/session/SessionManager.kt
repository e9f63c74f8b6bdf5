/*
 * Persists the patient session and app settings in one private SharedPreferences file, exposing
 * each key as a property that reads or writes on every access. Objects are stored as Gson JSON
 * strings and parsed again on each get, and unreadable JSON counts as absent. Setters use apply(),
 * so a write reaches memory at once and disk in the background. ApiClient reads authToken,
 * activeHospitalId and baseUrl from here.
 */
package com.welvivik.patient.session

import android.content.Context
import android.content.SharedPreferences
import com.welvivik.patient.model.Hospital
import com.welvivik.patient.model.PatientProfile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SessionManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("cura_patient_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    var authToken: String?
        get() = prefs.getString("auth_token", null)
        set(value) = prefs.edit().putString("auth_token", value).apply()

    var activeHospitalId: String?
        get() = prefs.getString("active_hospital_id", "h1")
        set(value) {
            prefs.edit().putString("active_hospital_id", value).apply()
        }

    var activeHospital: Hospital?
        get() {
            val json = prefs.getString("active_hospital_json", null) ?: return null
            return try {
                gson.fromJson(json, Hospital::class.java)
            } catch (e: Exception) {
                null
            }
        }
        set(value) {
            // A null value writes a null string, which SharedPreferences treats as removing the
            // key, so the getter then returns null.
            val json = value?.let { gson.toJson(it) }
            prefs.edit().putString("active_hospital_json", json).apply()
        }

    var patientProfile: PatientProfile?
        get() {
            val json = prefs.getString("patient_profile_json", null) ?: return null
            return try {
                gson.fromJson(json, PatientProfile::class.java)
            } catch (e: Exception) {
                null
            }
        }
        set(value) {
            val json = value?.let { gson.toJson(it) }
            prefs.edit().putString("patient_profile_json", json).apply()
        }

    var dependents: List<PatientProfile>
        get() {
            val json = prefs.getString("dependents_json", null) ?: return emptyList()
            return try {
                val type = object : TypeToken<List<PatientProfile>>() {}.type
                // Gson returns null for stored JSON "null", hence the fallback to an empty list.
                gson.fromJson(json, type) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
        set(value) {
            // An empty list is stored as "[]" rather than being removed.
            val json = gson.toJson(value)
            prefs.edit().putString("dependents_json", json).apply()
        }

    var isBiometricEnabled: Boolean
        get() = prefs.getBoolean("biometric_enabled", false)
        set(value) = prefs.edit().putBoolean("biometric_enabled", value).apply()

    var isDarkModeEnabled: Boolean
        get() = prefs.getBoolean("dark_mode_enabled", false)
        set(value) = prefs.edit().putBoolean("dark_mode_enabled", value).apply()

    var isOnboardingCompleted: Boolean
        get() = prefs.getBoolean("onboarding_completed", false)
        set(value) = prefs.edit().putBoolean("onboarding_completed", value).apply()

    var baseUrl: String
        get() = prefs.getString("api_base_url", "https://hms.example/") ?: "https://hms.example/"
        set(value) = prefs.edit().putString("api_base_url", value).apply()

    /**
     * A blank token such as "" counts as logged out.
     */
    val isLoggedIn: Boolean
        get() = !authToken.isNullOrBlank()

    /**
     * Clears only credentials and patient data. The hospital id, base URL and the three preference
     * flags survive logout.
     */
    fun logout() {
        prefs.edit()
            .remove("auth_token")
            .remove("active_hospital_json")
            .remove("patient_profile_json")
            .remove("dependents_json")
            .apply()
    }
}
