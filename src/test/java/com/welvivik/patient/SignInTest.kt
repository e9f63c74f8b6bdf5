/*
 * Drives sign-in through the login, hospital selection and code screens against the test server,
 * and also drives registration. Each test takes the one-time code the server recorded in its codes
 * map and enters it through the UI. It then checks the view model's state, the stored session and
 * which server received the request. It also checks that neither the code nor the token reaches
 * the log.
 */
package com.welvivik.patient

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.welvivik.patient.session.SessionManager
import java.io.ByteArrayOutputStream
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import java.util.logging.StreamHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stubs.HospitalServer

class SignInTest : ScreenTestBase() {
    @Test fun identifierWithOneHospitalGoesToTheCodeAndTheRightCodeLogsIn() {
        // Captures everything logged through the root java.util.logging logger during sign-in, so
        // the test can check that neither the code nor the token is written to it.
        val log = ByteArrayOutputStream()
        val logHandler = StreamHandler(log, SimpleFormatter())
        Logger.getLogger("").addHandler(logHandler)
        val model = compose.identify(server, "9876543210")
        compose.waitFor { model.state.value.currentRoute == "otp" }
        // The server masks the phone as +91 ****** followed by its last four digits.
        compose.onNodeWithText("Enter the code sent to +91 ******3210").assertIsDisplayed()
        val code = server.codes.getValue("9876543210")
        compose.enterCode(code)
        compose.waitFor { model.state.value.currentRoute == "home" }
        // StreamHandler buffers its output, so it is flushed before the log is read. Removing the
        // handler keeps later tests from writing into this buffer.
        Logger.getLogger("").removeHandler(logHandler.apply { flush() })
        val state = model.state.value
        assertEquals("Anita Sharma", state.currentPatient?.name)
        // The server's dependents are every patient sharing the phone, the account holder
        // included, so p1 appears beside p2.
        assertEquals(listOf("p1", "p2"), state.dependents.map { it.id })
        assertEquals("Lakeside General Hospital", state.activeHospital?.name)
        // A separate SessionManager checks what sign-in stored, apart from the view model's state.
        val session = SessionManager(ApplicationProvider.getApplicationContext())
        assertEquals("p1", session.patientProfile?.id)
        assertEquals(true, session.isLoggedIn)
        // Both the code and the issued token must be absent from the captured log text.
        listOf(code, session.authToken!!).forEach { assertFalse(log.toString().contains(it)) }
    }

    @Test fun identifierWithTwoHospitalsListsBothAndChoosingOneSendsItsCode() {
        val model = compose.identify(server, "CMR-2026-1003")
        compose.waitFor { model.state.value.currentRoute == "hospital_select" }
        compose.onNodeWithText("Lakeside General Hospital").assertIsDisplayed()
        compose.onNodeWithText("Hillview Medical Centre").performClick()
        compose.waitFor { model.state.value.currentRoute == "otp" }
        assertEquals("h2", model.state.value.activeHospital?.id)
        // The server keeps a code until it is used, so only the CMR number, as typed, must have
        // been sent a code after the hospital was chosen.
        assertEquals(setOf("CMR-2026-1003"), server.codes.keys)
        // The server looks up the phone from the CMR number, so the masked digits come from the
        // patient's phone, not from the identifier.
        compose.onNodeWithText("Enter the code sent to +91 ******6780").assertIsDisplayed()
    }

    @Test fun serverAddressTypedOnLoginIsTheOneAsked() {
        // This second server is the one typed into the login form. The finally block stops it
        // because it is created here.
        val other = HospitalServer().start()
        try {
            val model = launchApp(server) { isOnboardingCompleted = true }
            // The server URL ends in a slash, which is removed before typing. Text replacement
            // overwrites whatever the field already holds.
            compose.onNodeWithText("Server address").performTextReplacement(other.url.removeSuffix("/"))
            compose.onNodeWithText("Phone or CMR number").performTextInput("9876543210")
            compose.onNodeWithText("Continue").performClick()
            compose.waitFor { model.state.value.currentRoute == "otp" }
            // Only the typed server may have recorded a code, and the launch server must have
            // none.
            assertEquals(setOf("9876543210"), other.codes.keys)
            assertEquals(emptySet<String>(), server.codes.keys)
        } finally {
            other.stop()
        }
    }

    @Test fun unknownIdentifierShowsTheServersMessage() {
        val model = compose.identify(server, "9000000009")
        compose.waitFor { model.state.value.errorMessage != null }
        // For an unknown identifier the server replies success with registered false and this
        // message, which the screen shows unchanged.
        compose.onNodeWithText("No patient is registered with 9000000009").assertIsDisplayed()
        assertEquals("login", model.state.value.currentRoute)
    }

    @Test fun wrongCodeShowsTheErrorAndStays() {
        val model = compose.identify(server, "9876543210")
        compose.waitFor { model.state.value.currentRoute == "otp" }
        // Server codes are six digits from 100000 to 999999, so 000000 never matches.
        compose.enterCode("000000")
        compose.waitFor { model.state.value.errorMessage != null }
        // The expected text is taken from the state, so the check does not depend on the server's
        // wording.
        compose.onNodeWithText(model.state.value.errorMessage!!).assertIsDisplayed()
        assertEquals("otp", model.state.value.currentRoute)
    }

    @Test fun registrationCreatesThePatientAndLogsIn() {
        val model = launchApp(server) { isOnboardingCompleted = true }
        // Waits for the hospital list to load, because registration picks a hospital from it.
        compose.waitFor { model.state.value.availableHospitals.size == 2 }
        compose.onNodeWithText("New patient? Register").performClick()
        compose.registerAt("Hillview Medical Centre", server, model)
        val patient = model.state.value.currentPatient!!
        // The server numbers a new patient n = stored patients + 1, giving id p<n> and
        // CMR-2026-(1000 + n). With three stored patients that is p4 and CMR-2026-1004.
        assertEquals("p4" to "CMR-2026-1004", patient.id to patient.cmr)
        assertEquals("Meena Joshi", patient.name)
        // Registration logs in with the chosen hospital, so Hillview's id h2 becomes the active
        // hospital.
        assertEquals("h2", model.state.value.activeHospital?.id)
    }
}
