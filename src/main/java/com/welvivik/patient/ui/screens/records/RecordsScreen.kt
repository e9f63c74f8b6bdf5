/*
 * Two screens over records the patient state already holds: a list with summary counts, lab
 * reports, prescriptions and discharge summaries, and a detail screen for one lab report. Tapping
 * a lab report card first stores its id in the view model and then navigates to "lab_report",
 * where LabReportScreen reads state.selectedLabReport. Both screens send PDF downloads through
 * downloadLabReportPdf and show the callback's text in a remembered local message. That message is
 * lost when the screen leaves composition.
 */
package com.welvivik.patient.ui.screens.records

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvivik.patient.ui.components.CuraCard
import com.welvivik.patient.ui.components.CuraTopBar
import com.welvivik.patient.ui.theme.curaTealPrimary
import com.welvivik.patient.ui.theme.textSecondaryLight
import com.welvivik.patient.viewmodel.PatientAppState
import com.welvivik.patient.viewmodel.PatientAppViewModel

/**
 * The bold 16.sp heading that opens each list section.
 */
@Composable
private fun SectionTitle(text: String) = Text(text, fontSize = 16.sp, fontWeight = FontWeight.Bold)

@Composable
fun RecordsScreen(state: PatientAppState, model: PatientAppViewModel) {
    // Holds the latest download result text, and null shows nothing. The message lives in this
    // screen, not in the view model.
    var message by remember { mutableStateOf<String?>(null) }
    Column {
        CuraTopBar("Medical Records", model::navigateBack)
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                // The counts come from the state's summary and are not computed from the lists
                // below.
                with(state.recordSummary) {
                    Text("Lab Reports: $labReports · Radiology: $radiologyReports · Prescriptions: $prescriptions · Discharge Summaries: $dischargeSummaries")
                }
                message?.let { Text(it, color = curaTealPrimary) }
            }
            item { SectionTitle("Lab Reports") }
            // Lab reports, prescriptions and discharge summaries share one LazyColumn keyed by raw
            // ids, so the same id in two sections would collide.
            items(state.labReports, key = { it.id }) { report ->
                CuraCard(Modifier.clickable {
                    model.selectLabReport(report.id)
                    model.navigateTo("lab_report")
                }) {
                    Text(report.testName, fontWeight = FontWeight.Bold)
                    Text("${report.reportNumber} · ${report.department} · ${report.status}", color = textSecondaryLight)
                    // The button sits inside the clickable card and consumes its own click. It
                    // downloads without selecting the report or navigating, and its result
                    // callback writes into message.
                    TextButton(onClick = { model.downloadLabReportPdf(report) { message = it } }, content = RecordScreensSingletons.compactDownloadPdfLambda)
                }
            }
            item { SectionTitle("Prescriptions") }
            items(state.prescriptions, key = { it.id }) { rx ->
                CuraCard {
                    Text(rx.diagnosis, fontWeight = FontWeight.Bold)
                    Text("${rx.doctorName} · ${rx.date}", color = textSecondaryLight)
                    // Each medicine becomes one bullet line, and an empty medicine list adds no
                    // lines.
                    rx.medicines.forEach { Text("• ${it.name}: ${it.dosage}, ${it.frequency}, ${it.duration}") }
                    rx.notes?.let { Text(it, color = textSecondaryLight) }
                }
            }
            item { SectionTitle("Discharge Summaries") }
            items(state.dischargeSummaries, key = { it.id }) { ds ->
                CuraCard {
                    Text(ds.finalDiagnosis, fontWeight = FontWeight.Bold)
                    Text("${ds.summaryNumber} · ${ds.department} · ${ds.doctorName}", color = textSecondaryLight)
                    // A null dischargeType prints as "Regular".
                    Text("Admitted ${ds.admissionDate}, discharged ${ds.dischargeDate} (${ds.dischargeType ?: "Regular"})")
                    ds.chiefComplaints?.let { Text("Complaints: $it") }
                    ds.dischargeMedications?.let { Text("Medications: $it") }
                    // A null followUpDoctor prints as nothing, so the line ends with a trailing
                    // space. The whole line is skipped when followUpDate is null.
                    ds.followUpDate?.let { Text("Follow-up: $it ${ds.followUpDoctor.orEmpty()}") }
                }
            }
        }
    }
}

@Composable
fun LabReportScreen(state: PatientAppState, model: PatientAppViewModel) {
    // With no selected report this returns before drawing anything, so reaching "lab_report"
    // without selectLabReport gives an empty screen.
    val report = state.selectedLabReport ?: return
    val context = LocalContext.current
    var message by remember { mutableStateOf<String?>(null) }
    // The top bar icon and the outlined button both use this one lambda. It sends the report's
    // fields as plain text through the system chooser, not the PDF.
    val share = {
        val text = "Lab report ${report.reportNumber}: ${report.testName} (${report.department}), ${report.status} by " +
            "${report.authorizedBy} on ${report.authorizedAt}"
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, "Share lab report"))
    }
    Column {
        CuraTopBar("Lab Report", model::navigateBack) { IconButton(onClick = share, content = RecordScreensSingletons.shareIconLambda) }
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            CuraCard {
                Text(report.testName, fontWeight = FontWeight.Bold)
                // Label and value pairs print in this fixed order, and the values are used as they
                // are, with no null checks.
                listOf(
                    "Report No." to report.reportNumber, "Department" to report.department, "Authorized at" to report.authorizedAt,
                    "Authorized by" to report.authorizedBy, "Status" to report.status
                ).forEach { (label, value) -> Text("$label: $value") }
            }
            // A fixed-color rounded panel that holds the shared static note from
            // RecordScreensSingletons.
            Surface(color = Color(0xFFECFDF5), shape = RoundedCornerShape(12.dp), content = RecordScreensSingletons.reportOnFileLambda)
            // This is the same download call as in the list, and each result replaces the earlier
            // message.
            Button(onClick = { model.downloadLabReportPdf(report) { message = it } }, Modifier.fillMaxWidth(), content = RecordScreensSingletons.downloadPdfLambda)
            OutlinedButton(onClick = share, Modifier.fillMaxWidth(), content = RecordScreensSingletons.shareLambda)
            message?.let { Text(it, color = curaTealPrimary) }
        }
    }
}
