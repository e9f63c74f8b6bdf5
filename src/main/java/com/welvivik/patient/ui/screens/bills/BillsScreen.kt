package com.welvivik.patient.ui.screens.bills

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvivik.patient.ui.components.CuraCard
import com.welvivik.patient.ui.components.CuraStatusBadge
import com.welvivik.patient.ui.components.CuraTopBar
import com.welvivik.patient.ui.theme.curaTealPrimary
import com.welvivik.patient.ui.theme.textSecondaryLight
import com.welvivik.patient.viewmodel.PatientAppState
import com.welvivik.patient.viewmodel.PatientAppViewModel

@Composable
fun BillsScreen(state: PatientAppState, model: PatientAppViewModel) {
    val billing = state.billingInfo
    Column {
        CuraTopBar("Bills & Payments", model::navigateBack)
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                CuraCard {
                    Text("Outstanding Amount", color = textSecondaryLight)
                    Text("₹%.2f".format(billing?.outstandingAmount ?: 0.0), color = curaTealPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
            }
            items(billing?.invoices.orEmpty(), key = { it.id }) { invoice ->
                CuraCard {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(invoice.invoiceNumber, fontWeight = FontWeight.Bold)
                        CuraStatusBadge(invoice.status, isPrimary = invoice.status.equals("paid", ignoreCase = true))
                    }
                    Text(listOfNotNull(invoice.date, invoice.department).joinToString(" · "), color = textSecondaryLight)
                    Text("₹%.2f".format(invoice.amount))
                }
            }
        }
    }
}
