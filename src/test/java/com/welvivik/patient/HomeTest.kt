/*
 * Tests of the home screen after sign-in: what it shows, switching to a family member, adding one,
 * and settings that persist or clear the session. One test stops the server before switching
 * patients to check that a failed request keeps the current patient. Session checks build a new
 * SessionManager on the application context, so they read what was saved rather than the view
 * model's memory.
 */
package com.welvivik.patient

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.welvivik.patient.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : ScreenTestBase() {
    @Test fun homeShowsThePatientTheHospitalTheSoonestAppointmentAndTheRecordCounts() {
        val model = compose.signIn(server)
        // Booking directly through the view model adds a later third appointment, so the home card
        // must still show the soonest one.
        model.bookAppointment(model.state.value.doctors.first { it.id == "d2" }, "2027-03-19") {}
        compose.waitFor { model.state.value.appointments.size == 3 }
        // Waits for the summary counts to load before checking them.
        compose.waitForText("Radiology: 1")
        compose.onNodeWithText("2027-01-12 at 09:15 AM", substring = true).performScrollTo().assertIsDisplayed()
        // The patient's name can appear more than once on home, so only the first match is
        // checked.
        compose.onAllNodesWithText("Anita Sharma")[0].assertIsDisplayed()
        listOf("CMR: CMR-2026-1001", "Lakeside General Hospital", "Lab Reports: 2", "Prescriptions: 2",
            "Discharge Summaries: 1").forEach { compose.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
    }

    @Test fun switchingToAFamilyMemberReloadsTheirRecords() {
        val model = compose.signIn(server)
        // Tapping the family member switches patient, and that patient's lab reports replace the
        // old ones once they load.
        compose.onNodeWithText("Rohan Sharma").performClick()
        compose.waitFor { model.state.value.labReports.map { it.id } == listOf("lab-21") }
        assertEquals("p2", model.state.value.currentPatient?.id)
        compose.waitForText("Lab Reports: 1")
        compose.onNodeWithText("CMR: CMR-2026-1002").assertIsDisplayed()
    }

    @Test fun switchThatFailsKeepsThePatient() {
        val model = compose.signIn(server)
        // With the server stopped, the switch request fails.
        server.stop()
        compose.onNodeWithText("Rohan Sharma").performClick()
        compose.waitFor { !model.state.value.isLoading }
        assertEquals("p1", model.state.value.currentPatient?.id)
        // Both the patient in memory and the saved profile must stay on the first patient.
        assertEquals("p1", SessionManager(ApplicationProvider.getApplicationContext()).patientProfile?.id)
    }

    @Test fun addedMemberAppearsInTheFamilyRow() {
        val model = compose.signIn(server)
        compose.onNodeWithText("Add Member").performClick()
        listOf("Full name" to "Kiran Sharma", "Age" to "61", "Gender" to "Male", "Blood group" to "A-", "Relationship" to "Father")
            .forEach { (field, value) -> compose.onNodeWithText(field).performScrollTo().performTextInput(value) }
        compose.onNodeWithText("Save").performScrollTo().performClick()
        // Waits for the dependents list to reach three, then expects the route to be back on home.
        compose.waitFor { model.state.value.dependents.size == 3 }
        assertEquals("home", model.state.value.currentRoute)
        compose.onNodeWithText("Kiran Sharma").assertIsDisplayed()
    }

    @Test fun darkModeChosenInSettingsStaysOnInANewActivity() {
        val model = compose.signIn(server)
        compose.onNodeWithText("Settings").performScrollTo().performClick()
        // Tapping the label toggles, because SettingSwitch makes the whole row toggleable.
        compose.onNodeWithText("Dark mode").performClick()
        assertTrue(model.state.value.isDarkMode)
        // A second launch creates a new activity and view model, so dark mode must come from saved
        // settings.
        assertTrue(launchApp(server).state.value.isDarkMode)
    }

    @Test fun loggingOutEndsOnLoginWithTheSessionCleared() {
        val model = compose.signIn(server)
        compose.onNodeWithText("Settings").performScrollTo().performClick()
        compose.onNodeWithText("Log out").performScrollTo().performClick()
        // Login is left as the only back stack entry, so back cannot return to signed-in screens.
        assertEquals(listOf("login"), model.state.value.backStack)
        compose.onNodeWithText("Phone or CMR number").assertIsDisplayed()
        val session = SessionManager(ApplicationProvider.getApplicationContext())
        // The token and the profile must be cleared from storage, which is read through a fresh
        // SessionManager.
        assertNull(session.authToken)
        assertNull(session.patientProfile)
    }

    @Test fun registeringAfterALogoutListsTheDirectorysHospitalsAndLandsAtTheChosenOne() {
        val model = compose.signIn(server)
        compose.onNodeWithText("Settings").performScrollTo().performClick()
        compose.onNodeWithText("Log out").performScrollTo().performClick()
        compose.onNodeWithText("New patient? Register").performClick()
        // The registration form must list hospitals beyond the one signed into before logging out.
        compose.onNodeWithText("Lakeside General Hospital").performScrollTo().assertIsDisplayed()
        compose.registerAt("Hillview Medical Centre", server, model)
        assertEquals("Meena Joshi", model.state.value.currentPatient?.name)
        // The new patient's active hospital must be the one chosen in the form.
        assertEquals("h2", model.state.value.activeHospital?.id)
    }
}
