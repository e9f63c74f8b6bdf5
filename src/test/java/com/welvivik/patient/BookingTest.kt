/*
 * Tests booking through the screens: choosing a department, picking a doctor, confirming, and the
 * state that results. They also cover a failed booking, finding doctors by keyword, and opening an
 * existing appointment. Each test signs in first. The assertions read both the view model's state
 * and the displayed text, so they depend on the data the test server starts with.
 */
package com.welvivik.patient

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewModelScope
import com.welvivik.patient.viewmodel.loadDoctors
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test

class BookingTest : ScreenTestBase() {
    /**
     * Signs in, opens booking and taps the department, then returns the view model so callers can
     * wait on its state.
     */
    private fun chooseDepartment(name: String) = compose.signIn(server).also {
        compose.onNodeWithText("Book").performScrollTo().performClick()
        compose.waitForText(name)
        // Sign-in and the booking screen each load every doctor; let those land before choosing.
        Thread.sleep(500)
        // waitForIdle after the sleep lets the compositions triggered by the loaded doctors settle
        // before the click.
        compose.waitForIdle()
        compose.onNodeWithText(name).performClick()
    }

    @Test fun bookingADoctorCreatesTheAppointmentAndShowsItsTokenAndBill() {
        val model = chooseDepartment("Cardiologist")
        // Waits until the department filter has replaced the full doctor list with only the
        // expected doctor.
        compose.waitFor { model.state.value.doctors.map { it.id } == listOf("d2") }
        compose.onNodeWithText("★ 4.7 (540) · 18 years exp.").assertIsDisplayed()
        compose.onNodeWithText("Dr. Arjun Nair").performClick()
        // Tapping a doctor sets the selection synchronously, so it can be asserted without
        // waiting.
        assertEquals("d2", model.state.value.selectedDoctor?.id)
        compose.onNodeWithText("Date (YYYY-MM-DD)").performTextReplacement("2027-02-01")
        compose.onNodeWithText("Confirm Booking").performClick()
        // Booking runs asynchronously, and afterwards the new appointment becomes the selected
        // one.
        compose.waitFor { model.state.value.selectedAppointment?.id == "apt-3" }
        assertEquals("appointment_details", model.state.value.currentRoute)
        listOf("Date: 2027-02-01", "Time: 10:00 AM", "Token No.: 1", "Bill: ₹900.00", "Payment: unpaid", "Lakeside General Hospital")
            .forEach { compose.onNodeWithText(it).assertIsDisplayed() }
    }

    @Test fun bookingThatFailsAddsNoAppointmentAndStays() {
        val model = chooseDepartment("Cardiologist")
        compose.onNodeWithText("Dr. Arjun Nair").performClick()
        // Stopping the server makes the booking request fail, so the rest of the test checks the
        // failure path.
        server.stop()
        compose.onNodeWithText("Confirm Booking").performClick()
        // isLoading turning false marks the failed request as finished.
        compose.waitFor { !model.state.value.isLoading }
        assertEquals("book_appointment", model.state.value.currentRoute)
        // The list is unchanged: it still holds the two appointments from sign-in, in that order.
        assertEquals(listOf("apt-1", "apt-0"), model.state.value.appointments.map { it.id })
    }

    @Test fun departmentThatIsNoDoctorsDepartmentFindsDoctorsByKeyword() {
        val model = chooseDepartment("Pediatrician")
        // Doctors are matched by keyword for this department, and the selected department stays as
        // chosen.
        compose.waitFor { model.state.value.doctors.map { it.id } == listOf("d1", "d4") }
        assertEquals("Pediatrician", model.state.value.selectedDepartment)
        compose.onNodeWithText("Dr. Farhan Ali").assertIsDisplayed()
        // loadDoctors is called directly in the view model's scope to check a second keyword
        // without going back through the UI.
        model.viewModelScope.launch { loadDoctors("Orthopaedics", model) }
        compose.waitFor { model.state.value.doctors.map { it.id } == listOf("d6") }
    }

    @Test fun choosingAnAppointmentShowsItsDetails() {
        val model = compose.signIn(server)
        compose.onNodeWithText("My Appointments").performScrollTo().performClick()
        compose.onNodeWithText("Dr. Sunita Das").performClick()
        assertEquals("apt-1", model.state.value.selectedAppointment?.id)
        listOf("Token No.: 2", "Bill: ₹500.00", "Time: 09:15 AM", "Please arrive 15 mins early.", "12 Lake Road, Bengaluru")
            .forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        // Back leaves the details and returns to the appointments route.
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals("appointments", model.state.value.currentRoute)
    }
}
