/*
 * Fixed color constants that screens use directly, so they stay the same in light and dark mode.
 */
package com.welvivik.patient.ui.theme

import androidx.compose.ui.graphics.Color

val curaTealPrimary = Color(0xFF0D9488)
val curaBlueAccent = Color(0xFF2563EB)
val textPrimaryLight = Color(0xFF0F172A)
val textSecondaryLight = Color(0xFF475569)
val textMutedLight = Color(0xFF94A3B8)
val backgroundLight = Color(0xFFF8FAFC)
val borderLight = Color(0xFFE2E8F0)
val statusGreen = Color(0xFF16A34A)
