/*
 * Immutable chat entry holding sender and text, with a time label that defaults to "Now".
 */
package com.welvivik.patient.ui.screens.ai

data class ChatMessage(
    val sender: String,
    val text: String,
    val time: String = "Now"
)
