package com.welvivik.patient

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welvivik.patient.session.SessionManager
import com.welvivik.patient.viewmodel.PatientAppViewModel
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.HospitalServer

/**
 * Launches MainActivity as the launcher does, after saving the session the test gives (the server
 * setting points at the stand-in), and hands back the activity's view model.
 */
fun launchApp(server: HospitalServer, setup: SessionManager.() -> Unit = {}): PatientAppViewModel {
    // AndroidViewModelFactory keeps the first Application it saw; each test has a new one.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    SessionManager(ApplicationProvider.getApplicationContext()).apply {
        baseUrl = server.url
        setup()
    }
    lateinit var model: PatientAppViewModel
    launched += ActivityScenario.launch(MainActivity::class.java).onActivity { model = ViewModelProvider(it)[PatientAppViewModel::class.java] }
    return model
}

private val launched = mutableListOf<ActivityScenario<MainActivity>>()

/**
 * A test of the app's screens against a fresh hospital-system stand-in. The activities it launched
 * are closed after it, so none keeps running into the next test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTestBase {
    @get:Rule val compose = createEmptyComposeRule()
    val server = HospitalServer().start()

    @After fun stop() {
        launched.forEach { it.close() }
        launched.clear()
        server.stop()
    }
}

/** Types the identifier on the login screen of a fresh app that has finished onboarding. */
fun ComposeTestRule.identify(server: HospitalServer, identifier: String): PatientAppViewModel {
    val model = launchApp(server) { isOnboardingCompleted = true }
    onNodeWithText("Phone or CMR number").performTextInput(identifier)
    onNodeWithText("Continue").performClick()
    return model
}

fun ComposeTestRule.enterCode(code: String, button: String = "Verify") {
    onNodeWithText("One-time code").performScrollTo().performTextInput(code)
    onNodeWithText(button).performScrollTo().performClick()
}

/** Signs in through the screens as a patient registered at one hospital and waits for the records. */
fun ComposeTestRule.signIn(server: HospitalServer, identifier: String = "9876543210"): PatientAppViewModel {
    val model = identify(server, identifier)
    waitFor { model.state.value.currentRoute == "otp" }
    enterCode(server.codes.getValue(identifier))
    waitFor { model.state.value.run { currentRoute == "home" && vitalsData != null && billingInfo != null && appointments.isNotEmpty() && labReports.isNotEmpty() } }
    return model
}

/** Waits for the condition while the main looper runs what the app's requests posted back to it. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) {
    ShadowLooper.idleMainLooper()
    condition()
}

fun ComposeTestRule.waitForText(text: String) = waitFor { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Fills the open registration form for a new patient at the named hospital, then sends the code and registers. */
fun ComposeTestRule.registerAt(hospital: String, server: HospitalServer, model: PatientAppViewModel) {
    listOf("Full name" to "Meena Joshi", "Phone" to "9988776655", "Age" to "29", "Gender" to "Female",
        "Blood group" to "AB+", "Address" to "9 Park Lane").forEach { (field, value) ->
        onNodeWithText(field).performScrollTo().performTextInput(value)
    }
    onNodeWithText(hospital).performScrollTo().performClick()
    onNodeWithText("Send Code").performScrollTo().performClick()
    waitFor { model.state.value.maskedPhone == "+91 ******6655" }
    enterCode(server.codes.getValue("9988776655"), "Register")
    waitFor { model.state.value.currentRoute == "home" }
}
