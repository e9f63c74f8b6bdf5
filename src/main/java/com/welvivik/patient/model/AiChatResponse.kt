/*
 * Holds one chat reply string together with a success flag.
 */
package com.welvivik.patient.model

data class AiChatResponse(val success: Boolean, val reply: String)
