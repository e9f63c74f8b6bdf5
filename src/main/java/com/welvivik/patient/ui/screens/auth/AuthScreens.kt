package com.welvivik.patient.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvivik.patient.R
import com.welvivik.patient.model.Hospital
import com.welvivik.patient.ui.components.CuraTextField
import com.welvivik.patient.ui.components.CuraTopBar
import com.welvivik.patient.viewmodel.PatientAppState
import com.welvivik.patient.viewmodel.PatientAppViewModel

/**
 * A scrolling form column that shows the state's error and a button that waits while loading.
 */
@Composable
private fun AuthForm(
    state: PatientAppState,
    action: String,
    onAction: () -> Unit,
    footer: @Composable () -> Unit = {},
    fields: @Composable ColumnScope.() -> Unit
) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        fields()
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        Button(onClick = onAction, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
            Text(if (state.isLoading) "Please wait..." else action)
        }
        footer()
    }
}

/** One hospital as a white card; a click anywhere on it chooses it. */
@Composable
private fun HospitalCard(hospital: Hospital, isSelected: Boolean, onSelectHospital: (Hospital) -> Unit) {
    Card(
        onClick = HospitalSelectAction(onSelectHospital, hospital),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        content = HospitalCardContent(isSelected, onSelectHospital, hospital)
    )
}

@Composable
fun LoginScreen(state: PatientAppState, model: PatientAppViewModel) {
    var identifier by remember { mutableStateOf("") }
    var server by remember { mutableStateOf(model.sessionManager.baseUrl) }
    AuthForm(state, "Continue", onAction = {
        model.setServerUrl(server.trim())
        model.identifyPatient(identifier.trim(), { model.navigateTo("otp") }, { model.navigateTo("hospital_select") })
    }, footer = { TextButton(onClick = { model.navigateTo("register") }) { Text("New patient? Register") } }) {
        Image(painterResource(R.drawable.cura_main_logo), "Logo", Modifier.size(96.dp).align(Alignment.CenterHorizontally))
        Text("Sign in", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        CuraTextField(identifier, "Phone or CMR number") { identifier = it }
        CuraTextField(server, "Server address") { server = it }
    }
}

@Composable
fun HospitalSelectScreen(state: PatientAppState, model: PatientAppViewModel) {
    val hospitals = state.registeredHospitals
    val onSelectHospital: (Hospital) -> Unit = { hospital ->
        model.selectHospital(hospital)
        model.sendOtp(state.pendingIdentifier, hospital.id) { model.navigateTo("otp") }
    }
    Column {
        CuraTopBar("Choose Hospital", model::navigateBack)
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            items(
                hospitals.size,
                key = ItemKeyAt({ (it as Hospital).id }, hospitals),
                contentType = ItemContentTypeAt(ItemsDefaultContentType, hospitals)
            ) { index ->
                HospitalCard(hospitals[index], state.activeHospital?.id == hospitals[index].id, onSelectHospital)
            }
        }
    }
}

@Composable
fun OtpScreen(state: PatientAppState, model: PatientAppViewModel) {
    var otp by remember { mutableStateOf("") }
    Column {
        CuraTopBar("Verify Code", model::navigateBack)
        AuthForm(state, "Verify", onAction = { model.verifyOtp(otp.trim()) {} }) {
            Text("Enter the code sent to ${state.maskedPhone}")
            state.activeHospital?.let { Text(it.name, fontWeight = FontWeight.SemiBold) }
            CuraTextField(otp, "One-time code") { otp = it }
        }
    }
}

@Composable
fun RegisterScreen(state: PatientAppState, model: PatientAppViewModel) {
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var age by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf("") }
    var bloodGroup by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var hospital by remember { mutableStateOf(state.activeHospital) }
    var codeSent by remember { mutableStateOf(false) }
    var otp by remember { mutableStateOf("") }
    val hospitalId = hospital?.id.orEmpty()
    Column {
        CuraTopBar("New Patient", model::navigateBack)
        AuthForm(state, if (codeSent) "Register" else "Send Code", onAction = {
            if (!codeSent) model.sendOtp(phone.trim(), hospitalId) { codeSent = true }
            else model.registerPatient(name.trim(), phone.trim(), age.trim(), gender.trim(), bloodGroup.trim(), address.trim(), hospitalId, otp.trim()) {}
        }) {
            CuraTextField(name, "Full name") { name = it }
            CuraTextField(phone, "Phone") { phone = it }
            CuraTextField(age, "Age") { age = it }
            CuraTextField(gender, "Gender") { gender = it }
            CuraTextField(bloodGroup, "Blood group") { bloodGroup = it }
            CuraTextField(address, "Address") { address = it }
            Text("Hospital", fontWeight = FontWeight.SemiBold)
            val onSelectHospital: (Hospital) -> Unit = { hospital = it }
            state.availableHospitals.forEach { HospitalCard(it, hospitalId == it.id, onSelectHospital) }
            if (codeSent) {
                Text("Enter the code sent to ${state.maskedPhone}")
                CuraTextField(otp, "One-time code") { otp = it }
            }
        }
    }
}
