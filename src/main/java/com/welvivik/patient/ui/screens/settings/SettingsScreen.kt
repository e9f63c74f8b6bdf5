/*
 * Shows the current patient's profile fields, two toggles for dark mode and biometric login, and a
 * log out button, all driven by the state and the view model. Profile rows whose value is null or
 * blank are dropped. A missing patient therefore shows only an empty name line, plus the hospital
 * row if a hospital is active. Toggle changes go straight to the view model, and each switch shows
 * whatever the state then holds.
 */
package com.welvivik.patient.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvivik.patient.ui.components.CuraCard
import com.welvivik.patient.ui.components.CuraTopBar
import com.welvivik.patient.viewmodel.PatientAppState
import com.welvivik.patient.viewmodel.PatientAppViewModel

/**
 * The whole row is the toggle target. The Switch gets a null onCheckedChange so it only displays
 * the value, while the row handles taps and accessibility as one toggleable element. Tapping the
 * label text therefore toggles as well.
 */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
fun SettingsScreen(state: PatientAppState, model: PatientAppViewModel) {
    val patient = state.currentPatient
    Column {
        CuraTopBar("Settings", model::navigateBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            CuraCard {
                Text(patient?.name.orEmpty(), fontWeight = FontWeight.Bold)
                // For example, age 40 and a blank address show "Age: 40" and no Address line. A
                // null patient or hospital removes those rows.
                listOf(
                    "CMR" to patient?.cmr, "Phone" to patient?.phone, "Age" to patient?.age?.toString(), "Gender" to patient?.gender,
                    "Blood group" to patient?.bloodGroup, "Address" to patient?.address, "Hospital" to state.activeHospital?.name
                ).forEach { (label, value) -> if (!value.isNullOrBlank()) Text("$label: $value") }
            }
            // The view model functions are passed as references that take the new Boolean.
            SettingSwitch("Dark mode", state.isDarkMode, model::toggleDarkMode)
            SettingSwitch("Biometric login", state.isBiometricEnabled, model::toggleBiometric)
            // logout gets an empty completion callback, so any navigation after logging out is
            // left to the view model.
            Button(
                onClick = { model.logout {} },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626)),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Log out") }
        }
    }
}
