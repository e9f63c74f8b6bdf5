/*
 * End-to-end screen tests that sign in against the test server and then open the assistant and the
 * notifications screen from home. They check that a sent message shows at once and that the reply
 * arrives later. They also check that notifications are built from the signed-in patient's
 * upcoming appointment and lab report.
 */
package com.welvivik.patient

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class AssistantAndNotificationsTest : ScreenTestBase() {
    @Test fun sentMessageGetsTheAssistantsReply() {
        compose.signIn(server)
        compose.onNodeWithText("Health Assistant").performScrollTo().performClick()
        compose.onNodeWithText("Ask about your health").performTextInput("When is my next appointment?")
        compose.onNodeWithText("Send").performClick()
        // The question is asserted before any waiting, so it must appear at once rather than after
        // the server answers.
        compose.onNodeWithText("When is my next appointment?").assertIsDisplayed()
        // Substring matching lets the reply carry other text around the expected sentence.
        compose.waitFor {
            compose.onAllNodes(hasText("Your upcoming appointments: Dr. Sunita Das on 2027-01-12 at 09:15 AM.", substring = true))
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test fun notificationsListTheUpcomingAppointmentAndLabReport() {
        compose.signIn(server)
        compose.onNodeWithText("Notifications").performScrollTo().performClick()
        // The text follows the format NotificationsScreen builds: doctor (specialty) on date at
        // time, token number.
        compose.onNodeWithText("Dr. Sunita Das (General Physician) on 2027-01-12 at 09:15 AM, token 2").assertIsDisplayed()
        compose.onNodeWithText("Complete Blood Count (LAB-2026-0457) authorized by Dr. Priya Kulkarni").assertIsDisplayed()
    }
}
