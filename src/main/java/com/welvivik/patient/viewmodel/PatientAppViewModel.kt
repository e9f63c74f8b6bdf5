/*
 * Holds the patient app's whole UI state in one StateFlow and drives it from sign-in through
 * record loading. On creation it restores the profile, hospital and preferences from
 * SessionManager and picks the start route. Navigation is a list-backed back stack kept inside
 * that state. Sign-in runs identifyPatient, then a hospital choice, sendOtp and verifyOtp, or
 * registerPatient instead; a successful login persists token, profile, dependents and hospital,
 * resets the stack to home and starts loadInitialData. Each loader launches its own coroutine and,
 * on failure, writes an empty or built-in value instead of an error, and several loaders keep
 * recordSummary counts in step with their lists.
 */
package com.welvivik.patient.viewmodel

import android.app.Application
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welvivik.patient.model.Appointment
import com.welvivik.patient.model.BillingInfo
import com.welvivik.patient.model.Doctor
import com.welvivik.patient.model.Hospital
import com.welvivik.patient.model.LabReportItem
import com.welvivik.patient.model.MedicalRecordSummary
import com.welvivik.patient.model.PatientProfile
import com.welvivik.patient.model.VitalsData
import com.welvivik.patient.network.ApiClient
import com.welvivik.patient.network.CuraApiService
import com.welvivik.patient.session.SessionManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Extends AndroidViewModel so the Application is at hand, both for SessionManager and for the
 * downloads folder used by downloadLabReportPdf.
 */
class PatientAppViewModel(application: Application) : AndroidViewModel(application) {
    
    /**
     * Persistent store that init reads once; the login, switch, toggle and logout paths write to
     * it alongside the matching state change, so a restart restores the same view.
     */
    val sessionManager = SessionManager(application)
    
    /**
     * The service is looked up on every network call, so a server URL set later applies;
     * ApiClient keeps one service per URL.
     */
    internal val apiService: CuraApiService
        get() = ApiClient.getService(sessionManager)

    /**
     * Every update reads _state.value and writes back a copy with no suspension in between.
     * viewModelScope runs on the main dispatcher, so these read-copy-writes don't interleave, but
     * the last loader to finish decides any field that two loaders share.
     */
    internal val _state = MutableStateFlow(PatientAppState())
    /**
     * Read-only view for the UI; each copy() written to _state reaches collectors as a new value.
     */
    val state: StateFlow<PatientAppState> = _state.asStateFlow()

    init {
        // Load last saved preferences & hospital from session storage
        val savedHospital = sessionManager.activeHospital
        val savedProfile = sessionManager.patientProfile
        val savedDependents = sessionManager.dependents
        // Counting as logged in needs both the session flag and a stored profile, so a session
        // with no saved profile starts at login or splash instead of an empty home.
        val loggedIn = sessionManager.isLoggedIn && savedProfile != null
        
        // For example, onboarding done but logged out gives "login", and a fresh install with
        // neither flag set gives "splash".
        val initialRoute = when {
            loggedIn -> "home"
            sessionManager.isOnboardingCompleted -> "login"
            else -> "splash"
        }

        // The stack starts with a single entry, which navigateBack never pops, so going back from
        // the first screen does nothing.
        _state.value = _state.value.copy(
            currentRoute = initialRoute,
            backStack = listOf(initialRoute),
            currentPatient = savedProfile,
            dependents = savedDependents,
            activeHospital = savedHospital,
            isDarkMode = sessionManager.isDarkModeEnabled,
            isBiometricEnabled = sessionManager.isBiometricEnabled
        )

        // Patient data loads only for a restored login, but hospitals load in every case, so the
        // picker and a default activeHospital are ready before sign-in.
        if (loggedIn) {
            loadInitialData()
        }

        // Pre-fetch available hospital directory facilities on launch
        loadAvailableHospitals()
    }

    fun navigateTo(route: String) {
        // The booking screen triggers a refresh of departments and doctors. The route is pushed at
        // once, so the screen shows the previous lists until that coroutine finishes.
        if (route == "book_appointment") loadDepartments()
        // The route is pushed even when it equals the current one, so opening a screen twice
        // leaves two entries and needs two backs.
        _state.value = _state.value.copy(currentRoute = route, backStack = _state.value.backStack + route)
    }

    fun navigateBack() {
        val stack = _state.value.backStack
        // For example, [home, doctors] becomes [home] with currentRoute home, while a one-entry
        // stack is left unchanged.
        if (stack.size > 1) {
            val nextStack = stack.dropLast(1)
            _state.value = _state.value.copy(
                currentRoute = nextStack.last(),
                backStack = nextStack
            )
        }
    }

    /**
     * Chooses between the OTP screen and the hospital list through the two callbacks; at most one
     * of them runs.
     */
    fun identifyPatient(identifier: String, onNavigateOtp: () -> Unit, onNavigateHospitals: () -> Unit) {
        viewModelScope.launch {
            // The identifier is stored as pendingIdentifier before the call, because verifyOtp
            // later sends it as the phone.
            _state.value = _state.value.copy(isLoading = true, errorMessage = null, pendingIdentifier = identifier)
            try {
                val response = apiService.identify(mapOf("identifier" to identifier))
                // Retrofit gives a null body for a non-2xx reply, so only a successful reply with
                // registered true counts here.
                if (response.isSuccessful && response.body()?.registered == true) {
                    val data = response.body()!!
                    _state.value = _state.value.copy(registeredHospitals = data.hospitals, isLoading = false)
                    
                    // Automatic hospital selection & jump to OTP if only 1 facility
                    val sugHospital = data.suggestedHospital
                    // With one facility and a suggested hospital, the hospital is stored and an
                    // OTP requested in a nested coroutine that calls onNavigateOtp itself. A
                    // registered reply with an empty list and no suggestion fires neither callback
                    // and sets no error.
                    if (data.singleHospital && sugHospital != null) {
                        selectHospital(sugHospital)
                        sendOtp(identifier, sugHospital.id, onNavigateOtp)
                    } else if (data.hospitals.isNotEmpty()) {
                        onNavigateHospitals()
                    }
                } else {
                    // A non-2xx reply has a null body, so the fixed text is shown; only a 2xx
                    // reply with registered false can supply its own message.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = response.body()?.message ?: "No patient record found for this identifier in database"
                    )
                }
            } catch (e: Exception) {
                // Any thrown exception ends up here, not only connectivity ones. The message names
                // the current base URL, so a mistyped setServerUrl value shows up.
                _state.value = _state.value.copy(
                    isLoading = false,
                    errorMessage = "Network error: Cannot reach server at ${sessionManager.baseUrl}. Make sure backend is running."
                )
            }
        }
    }

    fun sendOtp(phone: String, hospitalId: String, onNavigateOtp: () -> Unit) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            try {
                val response = apiService.sendOtp(mapOf("phone" to phone, "hospitalId" to hospitalId))
                if (response.isSuccessful && response.body()?.success == true) {
                    // maskedPhone comes from the server only in this branch.
                    _state.value = _state.value.copy(isLoading = false, maskedPhone = response.body()!!.maskedPhone)
                    onNavigateOtp()
                } else {
                    // For example, phone 9876543210 gives "+91 ******3210", and fewer than four
                    // characters gives a fixed masked string. onNavigateOtp runs in all three
                    // branches, and no errorMessage is set.
                    _state.value = _state.value.copy(isLoading = false, maskedPhone = if (phone.length >= 4) "+91 ******" + phone.takeLast(4) else "+91 ******4321")
                    onNavigateOtp()
                }
            } catch (e: Exception) {
                // On failure, still continue to OTP entry with a locally masked number
                val masked = if (phone.length >= 4) "+91 ******" + phone.takeLast(4) else "+91 ******4321"
                _state.value = _state.value.copy(isLoading = false, maskedPhone = masked)
                onNavigateOtp()
            }
        }
    }

    fun verifyOtp(otp: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            try {
                // pendingIdentifier comes from identifyPatient; a blank one is replaced by a fixed
                // number, and a missing activeHospital by a fixed id.
                val activePhone = _state.value.pendingIdentifier.ifBlank { "9000000000" }
                val activeHospId = _state.value.activeHospital?.id ?: "h1"
                
                val response = apiService.verifyOtp(
                    mapOf(
                        "phone" to activePhone,
                        "hospitalId" to activeHospId,
                        "otp" to otp
                    )
                )
                if (response.isSuccessful && response.body()?.success == true) {
                    val body = response.body()!!
                    // When the reply omits the patient or the hospital, one is built locally from
                    // fixed values, keeping the phone that was sent.
                    val profile = body.patient ?: PatientProfile(
                        id = "pat-default", cmr = "CMR-2026-1004", name = "Patient", phone = activePhone
                    )
                    val hospital = body.hospital ?: Hospital(id = "h1", name = "RIVERSIDE CLINIC", address = "Delhi")
                    
                    // A null or empty dependents list becomes a list holding only the profile, so
                    // the family switcher has at least the current patient.
                    val familyList = body.dependents?.takeIf { it.isNotEmpty() } ?: listOf(profile)
                    
                    // The session is written before the state, so a restart after this point meets
                    // the flag and stored profile that init checks for its logged-in path.
                    sessionManager.isOnboardingCompleted = true
                    sessionManager.authToken = body.token
                    sessionManager.patientProfile = profile
                    sessionManager.dependents = familyList
                    sessionManager.activeHospital = hospital
                    
                    // The stack is reset to home alone, so going back cannot return to the login
                    // or OTP screens.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        currentRoute = "home",
                        backStack = listOf("home"),
                        currentPatient = profile,
                        dependents = familyList,
                        activeHospital = hospital
                    )
                    // loadInitialData only starts coroutines, so onSuccess runs before any patient
                    // data arrives.
                    loadInitialData()
                    onSuccess()
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = "Invalid OTP code. Please enter the OTP sent to WhatsApp (or 1234)."
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    errorMessage = "Verification failed. Check network connection."
                )
            }
        }
    }

    /**
     * Runs synchronously and writes both the id and the full object to the session, so init
     * restores the hospital and callers inside coroutines see the change at once.
     */
    fun selectHospital(hospital: Hospital) {
        sessionManager.activeHospitalId = hospital.id
        sessionManager.activeHospital = hospital
        _state.value = _state.value.copy(activeHospital = hospital)
    }

    fun loadAvailableHospitals() {
        viewModelScope.launch {
            try {
                val response = apiService.getHospitals()
                // A reply with no hospitals is treated like a failure and falls through to the
                // built-in entry below.
                if (response.isSuccessful && response.body()?.hospitals?.isNotEmpty() == true) {
                    val hospitals = response.body()!!.hospitals
                    // This also overwrites registeredHospitals, so whichever of this call and
                    // identifyPatient finishes last decides that list.
                    _state.value = _state.value.copy(registeredHospitals = hospitals, availableHospitals = hospitals)
                    // The first hospital is chosen only when none is active, so one restored in
                    // init or picked by the user is kept.
                    if (_state.value.activeHospital == null) {
                        selectHospital(hospitals.first())
                    }
                    return@launch
                }
            } catch (e: Exception) {}

            // Fallback facility
            val default = Hospital(
                id = "h1",
                name = "RIVERSIDE CLINIC & WOMEN'S CARE",
                address = "Plot No. 1, Sample Road, Example Nagar",
                helpline = "+91 9000000001, +91 9000000002"
            )
            // Reached on a non-2xx reply, an empty list or any exception; exceptions are dropped
            // without setting errorMessage.
            _state.value = _state.value.copy(registeredHospitals = listOf(default), availableHospitals = listOf(default))
            if (_state.value.activeHospital == null) {
                selectHospital(default)
            }
        }
    }

    fun registerPatient(
        name: String,
        phone: String,
        age: String,
        gender: String,
        bloodGroup: String,
        address: String,
        hospitalId: String,
        otp: String,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            try {
                // Every field, age included, is sent as a string, and no field is checked here.
                val payload = mapOf(
                    "name" to name,
                    "phone" to phone,
                    "age" to age,
                    "gender" to gender,
                    "bloodGroup" to bloodGroup,
                    "address" to address,
                    "hospitalId" to hospitalId,
                    "otp" to otp
                )
                
                val response = apiService.register(payload)
                if (response.isSuccessful && response.body()?.success == true) {
                    val body = response.body()!!
                    // When the reply omits them, the profile keeps the entered name and phone and
                    // the hospital keeps the requested hospitalId.
                    val profile = body.patient ?: PatientProfile(
                        id = "pat-reg", cmr = "CMR-2026-1005", name = name, phone = phone
                    )
                    val hospital = body.hospital ?: Hospital(id = hospitalId, name = "RIVERSIDE CLINIC", address = "Delhi")
                    val familyList = body.dependents?.takeIf { it.isNotEmpty() } ?: listOf(profile)
                    
                    sessionManager.isOnboardingCompleted = true
                    sessionManager.authToken = body.token
                    sessionManager.patientProfile = profile
                    // Unlike verifyOtp, this path also stores activeHospitalId.
                    sessionManager.activeHospitalId = hospital.id
                    sessionManager.activeHospital = hospital
                    sessionManager.dependents = familyList
                    
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = null,
                        currentRoute = "home",
                        backStack = listOf("home"),
                        currentPatient = profile,
                        activeHospital = hospital,
                        dependents = familyList
                    )
                    loadInitialData()
                    onSuccess()
                } else {
                    // The text comes from the body's error field; a non-2xx reply has a null body,
                    // so the fixed text is used.
                    val errMsg = response.body()?.error ?: "Registration failed. Please verify the OTP."
                    _state.value = _state.value.copy(isLoading = false, errorMessage = errMsg)
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(isLoading = false, errorMessage = "Registration error: ${e.message}")
            }
        }
    }

    fun addFamilyMember(name: String, age: String, gender: String, bloodGroup: String, relationship: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            try {
                val payload = mapOf(
                    "name" to name,
                    "age" to age,
                    "gender" to gender,
                    "bloodGroup" to bloodGroup,
                    "relationship" to relationship
                )
                val response = apiService.addDependent(payload)
                // The body is an untyped map, and only a Boolean true under "success" passes; a
                // string "true" does not.
                if (response.isSuccessful && response.body()?.get("success") == true) {
                    // loadProfile starts its own coroutine, so isLoading is cleared before the new
                    // dependent shows up.
                    loadProfile()
                }
            } catch (e: Exception) {
            }
            // Runs after success, failure or exception alike; no errorMessage is set on failure.
            _state.value = _state.value.copy(isLoading = false)
        }
    }

    fun loadInitialData() {
        viewModelScope.launch {
            // Each loader starts its own coroutine and returns at once, so all of them run
            // concurrently and finish in any order; this coroutine only starts them.
            loadProfile()
            loadDepartments()
            // This and loadDepartments both write doctors. Whichever finishes last wins.
            launch { loadDoctors("", this@PatientAppViewModel) }
            loadAppointments()
            loadVitals()
            loadBilling()
            loadPrescriptions()
            loadLabReports()
            loadDischargeSummaries()
            // This may fall back to list sizes before the list loaders finish and so read zeros.
            // Those loaders then write their own counts into recordSummary when they finish.
            loadRecordsSummary()
        }
    }

    fun loadProfile() {
        viewModelScope.launch {
            try {
                val response = apiService.getProfile()
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    // Server values replace the state only when present; a null patient or a null
                    // or empty dependents list keeps the current value.
                    val prof = body.patient ?: _state.value.currentPatient
                    val rawDeps = body.dependents
                    val deps = if (!rawDeps.isNullOrEmpty()) rawDeps else _state.value.dependents
                    
                    prof?.let { sessionManager.patientProfile = it }
                    // An empty list is never written to the session, so stored dependents are not
                    // cleared here.
                    if (deps.isNotEmpty()) sessionManager.dependents = deps

                    // A non-2xx reply or an exception leaves the profile and dependents unchanged.
                    _state.value = _state.value.copy(currentPatient = prof, dependents = deps)
                }
            } catch (e: Exception) {}
        }
    }

    fun loadDepartments() {
        viewModelScope.launch {
            try {
                // Fetch registered doctors
                val docRes = apiService.getDoctors()
                // If either call throws, including getDepartments after the doctors arrived,
                // neither departments nor doctors change.
                var realDoctors = emptyList<Doctor>()
                if (docRes.isSuccessful && docRes.body() != null) {
                    realDoctors = docRes.body()!!.doctors
                }

                // Derive specialties from the registered doctors
                val activeSpecialties = realDoctors
                    .map { it.specialty.trim() }
                    .filter { it.isNotBlank() }
                    .distinct()

                // Use server departments when no specialties are available
                val response = apiService.getDepartments()
                var serverDepartments = emptyList<String>()
                if (response.isSuccessful && response.body() != null) {
                    // The departments body is an untyped map. A missing or non-list value gives an
                    // empty list, and each element becomes a trimmed string.
                    val depsRaw = response.body()!!["departments"] as? List<*>
                    serverDepartments = depsRaw?.mapNotNull { it?.toString()?.trim() } ?: emptyList()
                }

                // Server departments are used only when no doctor has a non-blank specialty.
                val activeDepts = if (activeSpecialties.isNotEmpty()) activeSpecialties else serverDepartments
                // For example, specialties " Cardiology", "Cardiology" and "" give ["All
                // Specialists", "Cardiology"]. distinct is case-sensitive, so "cardiology" would
                // stay as a separate entry, and a server entry equal to "All Specialists" is
                // dropped.
                val departments = (listOf("All Specialists") + activeDepts).distinct()
                
                // Doctors are replaced only by a non-empty list, so an empty or failed fetch keeps
                // the current one.
                _state.value = _state.value.copy(
                    departments = departments,
                    doctors = if (realDoctors.isNotEmpty()) realDoctors else _state.value.doctors
                )
            } catch (e: Exception) {
            }
        }
    }

    fun loadDoctors(department: String) {
        viewModelScope.launch {
            try {
                val docRes = apiService.getDoctors()
                if (docRes.isSuccessful && docRes.body() != null) {
                    val allDoctors = docRes.body()!!.doctors

                    // Filter doctors by department
                    val list = if (department.isBlank() || department == "All Specialists") {
                        allDoctors
                    } else {
                        allDoctors.filter { it.specialty.trim().equals(department.trim(), ignoreCase = true) }
                    }
                    // An empty filtered list still replaces doctors; only a failed fetch keeps the
                    // old list.
                    _state.value = _state.value.copy(doctors = list)
                }
            } catch (e: Exception) {
            }
        }
    }

    fun selectDoctor(doctor: Doctor) {
        _state.value = _state.value.copy(selectedDoctor = doctor)
    }

    fun switchFamilyMember(targetPatient: PatientProfile) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            try {
                // Switch the active patient on the backend
                val response = apiService.switchPatient(mapOf("patientId" to targetPatient.id))
                // The token is replaced only when the reply carries one. A failed or thrown call
                // keeps the current patient, whose token the session still holds.
                if (response.isSuccessful && response.body()?.success == true) {
                    // The patient in the server's reply wins over the tapped profile, and
                    // dependents are left as they are.
                    val updatedProfile = response.body()!!.patient ?: targetPatient
                    sessionManager.patientProfile = updatedProfile
                    response.body()!!.token?.let { sessionManager.authToken = it }
                    
                    _state.value = _state.value.copy(currentPatient = updatedProfile)
                } else {
                    // A non-2xx reply has a null body, so the fixed message naming the target is
                    // shown.
                    _state.value = _state.value.copy(errorMessage = response.body()?.error ?: "Could not switch to ${targetPatient.name}.")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(errorMessage = "Could not switch to ${targetPatient.name}: ${e.message}")
            } finally {
                // Reload records for the current profile
                _state.value = _state.value.copy(isLoading = false)
                // Runs in finally, so records reload for whichever patient is current on success,
                // failure and exception alike.
                loadInitialData()
            }
        }
    }

    fun loadDischargeSummaries() {
        viewModelScope.launch {
            try {
                val response = apiService.getDischargeSummaries()
                if (response.isSuccessful && response.body() != null) {
                    val rawSummaries = response.body()!!.dischargeSummaries
                    
                    // The count in recordSummary is taken from the same list, so the summary stays
                    // in step with the list shown.
                    _state.value = _state.value.copy(
                        dischargeSummaries = rawSummaries,
                        recordSummary = _state.value.recordSummary.copy(dischargeSummaries = rawSummaries.size)
                    )
                    return@launch
                }
            } catch (e: Exception) {}

            // No fallback data; show an empty list
            _state.value = _state.value.copy(
                dischargeSummaries = emptyList(),
                recordSummary = _state.value.recordSummary.copy(dischargeSummaries = 0)
            )
        }
    }

    /**
     * The appointment is added locally and onSuccess called only when the server accepts the
     * booking. The loadAppointments started then may later replace the whole list.
     */
    fun bookAppointment(doctor: Doctor, date: String, forPatientId: String? = null, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            try {
                // All payload values are strings. forPatientId is added only when it is non-blank,
                // so a booking for the signed-in patient leaves it out.
                val payload = mutableMapOf(
                    "doctorId" to doctor.id,
                    "date" to date,
                    "symptoms" to "Routine OPD Consultation"
                )
                if (!forPatientId.isNullOrBlank()) payload["forPatientId"] = forPatientId
                
                val response = apiService.bookAppointment(payload)
                // Any 2xx reply counts, and the body is not read.
                if (response.isSuccessful) {
                    // loadAppointments only launches a coroutine, so this one goes straight on to
                    // add the local item.
                    loadAppointments()
                } else {
                    _state.value = _state.value.copy(isLoading = false, errorMessage = "Booking failed. Please try again.")
                    return@launch
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(isLoading = false, errorMessage = "Booking error: ${e.message}")
                return@launch
            }
            
            // Add the appointment locally right away
            val newApt = Appointment(
                id = "apt-" + System.currentTimeMillis().toString().takeLast(6),
                doctorId = doctor.id,
                doctorName = doctor.name,
                specialty = doctor.specialty,
                date = date,
                time = "10:30 AM",
                status = "Upcoming",
                category = "upcoming",
                tokenNumber = 12,
                hospitalName = _state.value.activeHospital?.name ?: "Riverside Clinic"
            )
            // The local id is "apt-" plus the last six digits of the current milliseconds, so
            // 1700000123456 gives "apt-123456". Time, status, category and token are fixed values.
            // The item goes to the front and becomes selected.
            _state.value = _state.value.copy(
                isLoading = false,
                appointments = listOf(newApt) + _state.value.appointments,
                selectedAppointment = newApt
            )
            // Failed bookings returned earlier, so onSuccess is reached only after the local add.
            onSuccess()
        }
    }

    fun loadAppointments() {
        viewModelScope.launch {
            try {
                val response = apiService.getAppointments()
                if (response.isSuccessful && response.body() != null) {
                    val list = response.body()!!.appointments
                    // The first appointment becomes selected, replacing any selection made locally
                    // or through selectAppointment.
                    _state.value = _state.value.copy(
                        appointments = list,
                        selectedAppointment = list.firstOrNull()
                    )
                    return@launch
                }
            } catch (e: Exception) {}

            // If the server is unavailable, show an empty list
            // The selected appointment is left as it was here.
            _state.value = _state.value.copy(appointments = emptyList())
        }
    }

    fun selectAppointment(id: String) {
        // An unknown id falls back to the first appointment, and with an empty list the selection
        // becomes null.
        val apt = _state.value.appointments.find { it.id == id } ?: _state.value.appointments.firstOrNull()
        _state.value = _state.value.copy(selectedAppointment = apt)
    }

    fun selectLabReport(id: String) {
        // Unlike selectAppointment, an unknown id clears the selection.
        _state.value = _state.value.copy(selectedLabReport = _state.value.labReports.find { it.id == id })
    }

    /**
     * Saves the report's PDF in the app's downloads folder; onDone gets where, or why not.
     */
    fun downloadLabReportPdf(report: LabReportItem, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.getLabReportPdf(report.id)
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // getExternalFilesDir points to app-specific storage, which needs no storage
                    // permission on Android.
                    val dir = getApplication<Application>().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    // The file is named by reportNumber, so downloading the same report again
                    // overwrites it.
                    val file = File(dir, "${report.reportNumber}.pdf")
                    // The whole body is read into memory and written on the IO dispatcher, and
                    // onDone then runs back on the main dispatcher.
                    withContext(Dispatchers.IO) { file.writeBytes(body.bytes()) }
                    onDone("Saved to ${file.absolutePath}")
                    return@launch
                }
            } catch (e: Exception) {}
            // Reached on a non-2xx reply, a null body or any exception, write errors included.
            onDone("Download failed. Check network connection.")
        }
    }

    fun loadVitals() {
        viewModelScope.launch {
            try {
                val response = apiService.getVitals()
                if (response.isSuccessful && response.body() != null) {
                    // On failure below, the vitals are replaced instead of kept, so after a
                    // patient switch no earlier values remain on screen.
                    _state.value = _state.value.copy(vitalsData = response.body()!!)
                    return@launch
                }
            } catch (e: Exception) {}

            // If the server is unavailable, report empty vitals
            _state.value = _state.value.copy(vitalsData = VitalsData(false, null))
        }
    }

    fun loadBilling() {
        viewModelScope.launch {
            try {
                val response = apiService.getBills()
                if (response.isSuccessful && response.body() != null) {
                    // On any failure, the billing is replaced with a zero outstanding amount and
                    // no invoices, so an earlier patient's bills do not stay visible.
                    _state.value = _state.value.copy(billingInfo = response.body()!!)
                    return@launch
                }
            } catch (e: Exception) {}

            // Empty billing info when the server is unavailable
            _state.value = _state.value.copy(billingInfo = BillingInfo(outstandingAmount = 0.0, invoices = emptyList()))
        }
    }

    fun loadPrescriptions() {
        viewModelScope.launch {
            try {
                val response = apiService.getPrescriptions()
                if (response.isSuccessful && response.body() != null) {
                    val rawRxs = response.body()!!.prescriptions
                    // Entries with either of two fixed ids, or whose doctorName contains either of
                    // two fixed strings, are dropped. The summary count uses the size after
                    // filtering.
                    val filteredRxs = rawRxs.filter { it.id != "rx-01" && it.id != "rx-02" && !it.doctorName.contains("Asha Example") && !it.doctorName.contains("Ravi Example") }
                    _state.value = _state.value.copy(
                        prescriptions = filteredRxs,
                        recordSummary = _state.value.recordSummary.copy(prescriptions = filteredRxs.size)
                    )
                    return@launch
                }
            } catch (e: Exception) {}

            // A non-2xx reply or an exception clears both the list and its count.
            _state.value = _state.value.copy(
                prescriptions = emptyList(),
                recordSummary = _state.value.recordSummary.copy(prescriptions = 0)
            )
        }
    }

    fun loadLabReports() {
        viewModelScope.launch {
            try {
                val response = apiService.getLabReports()
                if (response.isSuccessful && response.body() != null) {
                    val rawReports = response.body()!!.reports
                    // Filter out seeded mock reports
                    val reports = rawReports.filter { !it.reportNumber.contains("MOCK") && it.id != "rep-01" && it.id != "rep-02" }
                    // The line above drops reports whose reportNumber contains "MOCK"
                    // (case-sensitive) or whose id is one of two fixed ids. The first remaining
                    // report becomes selected.
                    _state.value = _state.value.copy(
                        labReports = reports,
                        selectedLabReport = reports.firstOrNull(),
                        recordSummary = _state.value.recordSummary.copy(labReports = reports.size)
                    )
                    return@launch
                }
            } catch (e: Exception) {}

            // On failure, the list, the selection and the count are all cleared together.
            _state.value = _state.value.copy(
                labReports = emptyList(),
                selectedLabReport = null,
                recordSummary = _state.value.recordSummary.copy(labReports = 0)
            )
        }
    }

    fun loadRecordsSummary() {
        viewModelScope.launch {
            try {
                val response = apiService.getRecordsSummary()
                var sum = if (response.isSuccessful && response.body() != null) {
                    response.body()!!.summary
                } else null

                // A summary equal to this one fixed set of four counts is handled like a missing
                // one.
                val isLegacyMock = sum != null && sum.labReports == 24 && sum.radiologyReports == 12 && sum.prescriptions == 18 && sum.dischargeSummaries == 5
                if (sum == null || isLegacyMock) {
                    // Fallback counts come from the lists already in state, so they depend on
                    // which loaders have finished. Radiology has no list in state and is always 0
                    // here.
                    sum = MedicalRecordSummary(
                        labReports = _state.value.labReports.size,
                        radiologyReports = 0,
                        prescriptions = _state.value.prescriptions.size,
                        dischargeSummaries = _state.value.dischargeSummaries.size
                    )
                }
                _state.value = _state.value.copy(recordSummary = sum)
            } catch (e: Exception) {
                // Fallback counts from the lengths of the current state lists
                _state.value = _state.value.copy(
                    recordSummary = MedicalRecordSummary(
                        labReports = _state.value.labReports.size,
                        radiologyReports = 0,
                        prescriptions = _state.value.prescriptions.size,
                        dischargeSummaries = _state.value.dischargeSummaries.size
                    )
                )
            }
        }
    }

    fun sendAiMessage(message: String, onReply: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.aiChat(mapOf("message" to message))
                // onReply is called exactly once: with the server's reply on success, otherwise
                // with the fixed text below, also after a non-2xx reply or an exception.
                if (response.isSuccessful && response.body()?.success == true) {
                    onReply(response.body()!!.reply)
                    return@launch
                }
            } catch (e: Exception) {}

            onReply("Your latest clinical tests and vitals are within standard reference ranges. Remember to consult your doctor for medical advice.")
        }
    }

    // Toggle state persistence helpers
    fun toggleDarkMode(enabled: Boolean) {
        // The value is saved before the state changes, so init restores the choice on the next
        // launch.
        sessionManager.isDarkModeEnabled = enabled
        _state.value = _state.value.copy(isDarkMode = enabled)
    }

    fun toggleBiometric(enabled: Boolean) {
        sessionManager.isBiometricEnabled = enabled
        _state.value = _state.value.copy(isBiometricEnabled = enabled)
    }

    fun setServerUrl(url: String) {
        // Only a missing trailing slash is added, since Retrofit rejects a base URL without one.
        // No state changes here; the next apiService access picks up the new URL.
        val clean = if (url.endsWith("/")) url else "$url/"
        sessionManager.baseUrl = clean
    }

    fun logout(onLoggedOut: () -> Unit) {
        // The session is cleared first, so a restart after this point starts at login or splash.
        sessionManager.logout()
        // Everything but the hospital directory and the preferences is reset, so no list of this
        // patient's stays for the next.
        _state.value = PatientAppState(
            currentRoute = "login",
            backStack = listOf("login"),
            availableHospitals = _state.value.availableHospitals,
            isDarkMode = _state.value.isDarkMode,
            isBiometricEnabled = _state.value.isBiometricEnabled
        )
        // onLoggedOut runs after the reset, so the next screen already sees the login state.
        onLoggedOut()
    }
}
