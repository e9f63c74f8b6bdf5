package com.welvivik.patient

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welvivik.patient.model.VitalsData
import com.welvivik.patient.ui.screens.ai.AssistantScreen
import com.welvivik.patient.ui.screens.appointments.AppointmentDetailsScreen
import com.welvivik.patient.ui.screens.appointments.AppointmentsScreen
import com.welvivik.patient.ui.screens.appointments.BookAppointmentScreen
import com.welvivik.patient.ui.screens.auth.HospitalSelectScreen
import com.welvivik.patient.ui.screens.auth.LoginScreen
import com.welvivik.patient.ui.screens.auth.OtpScreen
import com.welvivik.patient.ui.screens.auth.RegisterScreen
import com.welvivik.patient.ui.screens.bills.BillsScreen
import com.welvivik.patient.ui.screens.home.AddMemberScreen
import com.welvivik.patient.ui.screens.home.HomeScreen
import com.welvivik.patient.ui.screens.notifications.NotificationsScreen
import com.welvivik.patient.ui.screens.records.LabReportScreen
import com.welvivik.patient.ui.screens.records.RecordsScreen
import com.welvivik.patient.ui.screens.settings.SettingsScreen
import com.welvivik.patient.ui.screens.splash.SplashScreen
import com.welvivik.patient.ui.screens.trends.HealthTrendsScreen
import com.welvivik.patient.ui.theme.curaTealPrimary
import com.welvivik.patient.viewmodel.PatientAppState
import com.welvivik.patient.viewmodel.PatientAppViewModel

/**
 * The whole app: one view model, its state's route picks the screen, and the system back goes
 * one route back while there is one.
 */
@Composable
fun App(model: PatientAppViewModel = viewModel()) {
    val state by model.state.collectAsState()
    val colors = if (state.isDarkMode) {
        darkColorScheme(primary = curaTealPrimary, onPrimary = Color.White)
    } else {
        lightColorScheme(primary = curaTealPrimary, onPrimary = Color.White)
    }
    MaterialTheme(colorScheme = colors) {
        Surface(Modifier.fillMaxSize()) {
            BackHandler(enabled = state.backStack.size > 1) { model.navigateBack() }
            Box(Modifier.systemBarsPadding()) {
                Route(state, model)
            }
        }
    }
}

@Composable
private fun Route(state: PatientAppState, model: PatientAppViewModel) {
    when (state.currentRoute) {
        "splash" -> SplashScreen(onStart = { model.navigateTo("login") })
        "login" -> LoginScreen(state, model)
        "hospital_select" -> HospitalSelectScreen(state, model)
        "otp" -> OtpScreen(state, model)
        "register" -> RegisterScreen(state, model)
        "home" -> HomeScreen(state, model)
        "add_member" -> AddMemberScreen(state, model)
        "settings" -> SettingsScreen(state, model)
        "book_appointment" -> BookAppointmentScreen(state, model)
        "appointments" -> AppointmentsScreen(state, model)
        "appointment_details" -> AppointmentDetailsScreen(state, model)
        "records" -> RecordsScreen(state, model)
        "lab_report" -> LabReportScreen(state, model)
        "health_trends" -> HealthTrendsScreen(state.vitalsData ?: VitalsData(), model::navigateBack)
        "bills" -> BillsScreen(state, model)
        "assistant" -> AssistantScreen(model)
        "notifications" -> NotificationsScreen(state, model)
    }
}
