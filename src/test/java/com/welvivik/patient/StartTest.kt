/*
 * Checks which route the app opens on for a fresh session, for finished onboarding, and for a
 * stored token with a saved profile. It also checks that system back pops the route stack.
 */
package com.welvivik.patient

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.welvivik.patient.model.PatientProfile
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : ScreenTestBase() {
    @Test fun freshSessionOpensOnSplashAndLeadsToLogin() {
        val model = launchApp(server)
        compose.onNodeWithText("CURA Patient").assertIsDisplayed()
        compose.onNodeWithText("Get Started").performClick()
        assertEquals("login", model.state.value.currentRoute)
    }

    @Test fun completedOnboardingOpensLogin() {
        // The lambda presets the session before launch, so login is reached without any clicks.
        val model = launchApp(server) { isOnboardingCompleted = true }
        assertEquals("login", model.state.value.currentRoute)
    }

    @Test fun storedTokenWithSavedProfileOpensHome() {
        // Both a token and a saved profile are set, and the test expects home straight after
        // launch.
        val model = launchApp(server) {
            authToken = "token"
            patientProfile = PatientProfile(id = "p1", name = "Anita Sharma")
        }
        assertEquals("home", model.state.value.currentRoute)
    }

    @Test fun systemBackReturnsToThePreviousRoute() {
        val model = launchApp(server)
        compose.onNodeWithText("Get Started").performClick()
        compose.waitForIdle()
        Espresso.pressBack()
        // Going back from login leaves only splash on the stack.
        assertEquals(listOf("splash"), model.state.value.backStack)
    }
}
