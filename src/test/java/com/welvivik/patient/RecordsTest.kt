/*
 * Signs in through the app's screens and checks what the records, lab report, health trends and
 * bills views show against the test server's stored data. It also checks the PDF file the app
 * writes and the share intent it starts. open and openLabReport chain the navigation after
 * compose.signIn, so the Download and Share tests begin on the Complete Blood Count report.
 */
package com.welvivik.patient

import android.app.Application
import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RecordsTest : ScreenTestBase() {
    private val app = ApplicationProvider.getApplicationContext<Application>()


    private fun open(link: String) = compose.signIn(server).also {
        // performScrollTo brings the link into view first, since the home screen may place it
        // below the visible area.
        compose.onNodeWithText(link).performScrollTo().performClick()
    }

    private fun openLabReport() = open("Records & Reports").also {
        compose.onNodeWithText("Complete Blood Count").performClick()
    }

    @Test fun recordsShowTheCountsAndItems() {
        open("Records & Reports")
        // The server counts radiology among the lab reports (those whose department is Radiology),
        // so Radiology: 1 is one of the two lab reports, not a third one.
        compose.waitForText("Lab Reports: 2 · Radiology: 1 · Prescriptions: 2 · Discharge Summaries: 1")
        compose.onNodeWithText("Lab Reports: 2 · Radiology: 1 · Prescriptions: 2 · Discharge Summaries: 1").assertIsDisplayed()
        listOf("Chest X-Ray PA View", "• Fluticasone nasal spray: 2 sprays, Twice daily, 14 days", "Laparoscopic ovarian cystectomy")
            .forEach {
                // Each item is scrolled to inside the scrollable list before the check, because
                // assertIsDisplayed fails for a node outside the viewport.
                compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it))
                compose.onNodeWithText(it).assertIsDisplayed()
            }
    }

    @Test fun downloadPdfWritesThatReportsPdf() {
        openLabReport()
        compose.onNodeWithText("Download PDF").performClick()
        // The expected file is in the app's external Downloads files directory and is named after
        // the report number.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "LAB-2026-0457.pdf")
        compose.waitForText("Saved to ${file.absolutePath}")
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads back without decoding
        // errors and its uncompressed text stream can be searched as plain text.
        val pdf = file.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-"))
        // The server's PDF holds a "Lab report <number>" line and one "key: value" line for each
        // report field, testName among them.
        assertTrue(pdf.contains("Lab report LAB-2026-0457") && pdf.contains("testName: Complete Blood Count"))
    }

    @Test fun shareSendsTheReportNumber() {
        openLabReport()
        compose.onNodeWithText("Share").performClick()
        // nextStartedActivity gives the next intent the app started. The app wraps its SEND intent
        // in a chooser, so the inner intent is read from EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The suppression covers the untyped getParcelableExtra overload, which is deprecated from
        // API 33.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("LAB-2026-0457"))
    }

    @Test fun healthTrendsShowTheLatestBloodPressureGlucoseAndWeight() {
        open("Health Trends")
        // 118/76 is the latest blood pressure reading, and the server rates it Normal because 118
        // < 120 and 76 < 80.
        compose.onNodeWithText("118/76").assertIsDisplayed()
        compose.onNodeWithText("Glucose").performClick()
        compose.onNodeWithText("92 mg/dL").assertIsDisplayed()
        compose.onNodeWithText("Weight").performClick()
        compose.onNodeWithText("64.2 kg").assertIsDisplayed()
    }

    @Test fun highGlucoseAndWeightReadingsKeepTheirLabelsInTheChart() {
        // This number leads to hospital selection, not straight to the code screen, so the test
        // signs in step by step.
        val model = compose.identify(server, "9123456780")
        compose.waitFor { model.state.value.currentRoute == "hospital_select" }
        compose.onNodeWithText("Lakeside General Hospital").performClick()
        compose.waitFor { model.state.value.currentRoute == "otp" }
        compose.enterCode(server.codes.getValue("9123456780"))
        // Waiting for vitalsData gives the charts their data before the tabs are opened.
        compose.waitFor { model.state.value.vitalsData != null }
        compose.onNodeWithText("Health Trends").performScrollTo().performClick()
        listOf("Glucose", "Weight").forEach {
            compose.onNodeWithText(it).performClick()
            // Sep must still be displayed after switching to each tab.
            compose.onNodeWithText("Sep").assertIsDisplayed()
        }
    }

    @Test fun patientWithoutVitalsSeesNoVitalsRecorded() {
        val model = compose.signIn(server)
        compose.onNodeWithText("Rohan Sharma").performClick()
        // Waits until the state holds p2 and reports no vitals, so the screen is not checked
        // against the previous patient's data.
        compose.waitFor { model.state.value.run { currentPatient?.id == "p2" && vitalsData?.hasVitals == false } }
        compose.onNodeWithText("Health Trends").performScrollTo().performClick()
        compose.onNodeWithText("No Vitals Recorded").assertIsDisplayed()
    }

    @Test fun billsShowTheSumOfTheUnpaidInvoices() {
        open("Bills & Payments")
        // The server's bills reply sums only the invoices whose status is unpaid, and the screen
        // is expected to show that total with two decimals.
        compose.onNodeWithText("₹1850.00").assertIsDisplayed()
        compose.onNodeWithText("INV-2026-2951").assertIsDisplayed()
    }
}
