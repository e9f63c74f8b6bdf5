package com.welvivik.patient.ui.screens.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvivik.patient.ui.components.CuraCard
import com.welvivik.patient.ui.components.CuraTextField
import com.welvivik.patient.ui.components.CuraTopBar
import com.welvivik.patient.ui.theme.curaTealPrimary
import com.welvivik.patient.viewmodel.PatientAppState
import com.welvivik.patient.viewmodel.PatientAppViewModel

/** The screens the dashboard leads to, by route. */
private val homeLinks = listOf(
    "My Appointments" to "appointments",
    "Records & Reports" to "records",
    "Health Trends" to "health_trends",
    "Bills & Payments" to "bills",
    "Health Assistant" to "assistant",
    "Notifications" to "notifications",
    "Settings" to "settings"
)

@Composable
fun HomeScreen(state: PatientAppState, model: PatientAppViewModel) {
    val patient = state.currentPatient
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Column {
            Text(patient?.name.orEmpty(), fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text("CMR: ${patient?.cmr.orEmpty()}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            state.activeHospital?.let { Text(it.name, color = curaTealPrimary, fontWeight = FontWeight.SemiBold) }
        }
        Text("Family", fontWeight = FontWeight.SemiBold)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            state.dependents.forEach { member ->
                FilterChip(
                    selected = member.id == patient?.id,
                    onClick = { model.switchFamilyMember(member) },
                    label = { Text(member.name) }
                )
            }
            Surface(
                onClick = { model.navigateTo("add_member") },
                shape = RoundedCornerShape(50),
                color = Color(0xFFEFF6FF),
                content = HomeDashboardSingletons.addMemberLambda
            )
        }
        CuraCard {
            Text("Next Appointment", fontWeight = FontWeight.Bold)
            val next = state.appointments.filter { it.status.equals("Upcoming", ignoreCase = true) }.minByOrNull { it.date }
            Text(next?.let { "${it.doctorName} (${it.specialty})\n${it.date} at ${it.time} · Token ${it.tokenNumber}" } ?: "No upcoming appointment")
            Button(onClick = { model.navigateTo("book_appointment") }, content = HomeDashboardSingletons.bookLambda)
        }
        CuraCard {
            Text("Medical Records", fontWeight = FontWeight.Bold)
            with(state.recordSummary) {
                Text("Lab Reports: $labReports")
                Text("Radiology: $radiologyReports")
                Text("Prescriptions: $prescriptions")
                Text("Discharge Summaries: $dischargeSummaries")
            }
        }
        homeLinks.forEach { (label, route) ->
            TextButton(onClick = { model.navigateTo(route) }, modifier = Modifier.fillMaxWidth()) { Text(label) }
        }
    }
}

@Composable
fun AddMemberScreen(state: PatientAppState, model: PatientAppViewModel) {
    var name by remember { mutableStateOf("") }
    var age by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf("") }
    var bloodGroup by remember { mutableStateOf("") }
    var relationship by remember { mutableStateOf("") }
    Column {
        CuraTopBar("Add Family Member", model::navigateBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            CuraTextField(name, "Full name") { name = it }
            CuraTextField(age, "Age") { age = it }
            CuraTextField(gender, "Gender") { gender = it }
            CuraTextField(bloodGroup, "Blood group") { bloodGroup = it }
            CuraTextField(relationship, "Relationship") { relationship = it }
            Button(
                onClick = {
                    model.addFamilyMember(name.trim(), age.trim(), gender.trim(), bloodGroup.trim(), relationship.trim())
                    model.navigateBack()
                },
                enabled = !state.isLoading && name.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Save") }
        }
    }
}
