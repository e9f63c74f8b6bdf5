/*
 * Builds a notification list on each composition from the appointments and lab reports in the
 * state, then shows it as cards in a lazy list under a top bar whose back action calls the view
 * model. Upcoming appointments come first, then every lab report, each group in the order the
 * state holds it.
 */
package com.welvivik.patient.ui.screens.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.welvivik.patient.model.NotificationItem
import com.welvivik.patient.ui.components.CuraCard
import com.welvivik.patient.ui.components.CuraTopBar
import com.welvivik.patient.viewmodel.PatientAppState
import com.welvivik.patient.viewmodel.PatientAppViewModel

/**
 * The API has no notifications endpoint: they are made from the upcoming appointments and the lab
 * reports the app already holds.
 */
@Composable
fun NotificationsScreen(state: PatientAppState, model: PatientAppViewModel) {
    // Only the status "Upcoming", in any letter case, qualifies. The "appointment-" and "report-"
    // prefixes keep an appointment and a report that share an id from getting the same list key.
    // Appointments pass true as the last argument and reports pass false.
    val items = state.appointments.filter { it.status.equals("Upcoming", ignoreCase = true) }.map {
        NotificationItem(
            "appointment-${it.id}", "Upcoming appointment",
            "${it.doctorName} (${it.specialty}) on ${it.date} at ${it.time}, token ${it.tokenNumber}", it.date, "appointment", true
        )
    } + state.labReports.map {
        NotificationItem(
            "report-${it.id}", "Lab report ready",
            "${it.testName} (${it.reportNumber}) authorized by ${it.authorizedBy}", it.authorizedAt, "report", false
        )
    }
    Column {
        CuraTopBar("Notifications", model::navigateBack)
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keys come from each item's id through NotificationsKeyAt. Ids must therefore be
            // unique within each kind, because LazyColumn rejects duplicate keys. Every item gets
            // the same null content type.
            items(
                items.size,
                key = NotificationsKeyAt({ (it as NotificationItem).id }, items),
                contentType = NotificationsContentTypeAt(NotificationsNullContentType, items)
            ) { index ->
                CuraCard { NotificationCell(items[index]) }
            }
        }
    }
}
