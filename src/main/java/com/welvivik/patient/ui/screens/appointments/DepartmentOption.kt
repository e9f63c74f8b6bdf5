/*
 * Immutable record pairing a department name and subtitle with a Compose vector icon.
 */
package com.welvivik.patient.ui.screens.appointments

import androidx.compose.ui.graphics.vector.ImageVector

data class DepartmentOption(
    val name: String,
    val icon: ImageVector,
    val subtitle: String,
)
