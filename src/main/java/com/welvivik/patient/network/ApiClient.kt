/*
 * Builds and caches one Retrofit service for the backend and rebuilds it only when the session's
 * base URL changes. Each call normalizes the stored URL and compares it with the cached one. On a
 * mismatch it builds a new OkHttp client whose interceptor reads the token and hospital id from
 * the SessionManager on every request.
 */
package com.welvivik.patient.network

import com.welvivik.patient.session.SessionManager
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var apiService: CuraApiService? = null
    private var currentBaseUrl: String = "https://hms.example/"

    fun getService(sessionManager: SessionManager): CuraApiService {
        val baseUrl = sessionManager.baseUrl.let {
            if (it.endsWith("/")) it else "$it/"
        }
        // Reuse the cached service unless the base URL has changed
        if (apiService == null || currentBaseUrl != baseUrl) {
            currentBaseUrl = baseUrl
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.HEADERS
                redactHeader("Authorization")
            }
            // This interceptor keeps the sessionManager from the call that built the client, and
            // later calls with the same URL reuse it. Token or hospital changes therefore take
            // effect without a rebuild, and a header whose value is null is skipped.
            val authInterceptor = Interceptor { chain ->
                val original: Request = chain.request()
                val builder: Request.Builder = original.newBuilder()
                sessionManager.authToken?.let {
                    builder.header("Authorization", "Bearer $it")
                }
                sessionManager.activeHospitalId?.let {
                    builder.header("X-Hospital-Id", it)
                }
                builder.header("Accept", "application/json")
                builder.header("Content-Type", "application/json")
                chain.proceed(builder.build())
            }

            val client = OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .addInterceptor(logging)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(currentBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            apiService = retrofit.create(CuraApiService::class.java)
        }
        return apiService!!
    }
}
