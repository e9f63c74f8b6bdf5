/*
 * Declares the patient backend endpoints as Retrofit suspend functions, each resolved against the
 * base URL chosen in ApiClient. Every method returns Response<T>, so an HTTP error status does not
 * throw, and callers check isSuccessful and read body() themselves. Network failures still throw.
 * Request bodies are plain maps that the Gson converter serializes as JSON objects.
 */
package com.welvivik.patient.network

import com.welvivik.patient.model.AiChatResponse
import com.welvivik.patient.model.AppointmentsResponse
import com.welvivik.patient.model.BillingInfo
import com.welvivik.patient.model.DischargeSummariesResponse
import com.welvivik.patient.model.DoctorsResponse
import com.welvivik.patient.model.HospitalsResponse
import com.welvivik.patient.model.IdentifyResponse
import com.welvivik.patient.model.LabReportsResponse
import com.welvivik.patient.model.PrescriptionsResponse
import com.welvivik.patient.model.ProfileResponse
import com.welvivik.patient.model.RecordsSummaryResponse
import com.welvivik.patient.model.SendOtpResponse
import com.welvivik.patient.model.VerifyOtpResponse
import com.welvivik.patient.model.VitalsData
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CuraApiService {

    @POST("api/patient/auth/send-otp")
    suspend fun sendOtp(@Body body: Map<String, String>): Response<SendOtpResponse>

    @POST("api/patient/auth/verify-otp")
    suspend fun verifyOtp(@Body body: Map<String, String>): Response<VerifyOtpResponse>

    @POST("api/patient/auth/identify")
    suspend fun identify(@Body body: Map<String, String>): Response<IdentifyResponse>

    /**
     * Shares verifyOtp's response type, as does register below.
     */
    @POST("api/patient/auth/switch-patient")
    suspend fun switchPatient(@Body body: Map<String, String>): Response<VerifyOtpResponse>

    @POST("api/patient/auth/register")
    suspend fun register(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<VerifyOtpResponse>

    @GET("api/patient/me")
    suspend fun getProfile(): Response<ProfileResponse>

    /**
     * The result is untyped, so Gson parses numbers into Double and nested objects into maps.
     */
    @GET("api/patient/departments")
    suspend fun getDepartments(): Response<Map<String, @JvmSuppressWildcards Any>>

    @GET("api/patient/doctors")
    suspend fun getDoctors(
        @Query("department") department: String? = null,
        @Query("search") search: String? = null
    ): Response<DoctorsResponse>

    @GET("api/patient/appointments")
    suspend fun getAppointments(): Response<AppointmentsResponse>

    @POST("api/patient/appointments/book")
    suspend fun bookAppointment(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, @JvmSuppressWildcards Any>>

    @GET("api/patient/prescriptions")
    suspend fun getPrescriptions(): Response<PrescriptionsResponse>

    @GET("api/patient/lab-reports")
    suspend fun getLabReports(): Response<LabReportsResponse>

    /**
     * A raw ResponseBody skips the Gson converter, so the PDF bytes arrive as a stream that the
     * caller must read or close.
     */
    @GET("api/patient/lab-reports/{id}/pdf")
    suspend fun getLabReportPdf(@Path("id") id: String): Response<ResponseBody>

    @GET("api/patient/discharge-summaries")
    suspend fun getDischargeSummaries(): Response<DischargeSummariesResponse>

    @GET("api/patient/bills")
    suspend fun getBills(): Response<BillingInfo>

    @GET("api/patient/hospitals")
    suspend fun getHospitals(): Response<HospitalsResponse>

    @GET("api/patient/records/summary")
    suspend fun getRecordsSummary(): Response<RecordsSummaryResponse>

    @GET("api/patient/vitals")
    suspend fun getVitals(): Response<VitalsData>

    @POST("api/patient/ai/chat")
    suspend fun aiChat(@Body body: Map<String, String>): Response<AiChatResponse>

    @POST("api/patient/dependents/add")
    suspend fun addDependent(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, @JvmSuppressWildcards Any>>
}
