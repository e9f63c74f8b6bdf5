/*
 * Carries a send-OTP result: success flag, message, masked phone, optional devOtp.
 */
package com.welvivik.patient.model

data class SendOtpResponse(val success: Boolean, val message: String, val maskedPhone: String, val devOtp: String? = null)
