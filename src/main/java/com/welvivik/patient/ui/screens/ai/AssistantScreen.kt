package com.welvivik.patient.ui.screens.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvivik.patient.ui.components.CuraTopBar
import com.welvivik.patient.ui.theme.curaTealPrimary
import com.welvivik.patient.ui.theme.textPrimaryLight
import com.welvivik.patient.viewmodel.PatientAppViewModel

/**
 * The patient's messages sit on the right in teal, the assistant's on the left in grey.
 */
@Composable
fun AssistantScreen(model: PatientAppViewModel) {
    val messages = remember { mutableStateListOf<ChatMessage>() }
    var text by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize()) {
        CuraTopBar("Health Assistant", model::navigateBack)
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(messages) { message ->
                val mine = message.sender == "patient"
                Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                    Surface(
                        Modifier.widthIn(max = 300.dp),
                        shape = RoundedCornerShape(14.dp),
                        color = if (mine) curaTealPrimary else Color(0xFFF1F5F9),
                        contentColor = if (mine) Color.White else textPrimaryLight
                    ) { Text(message.text, Modifier.padding(12.dp)) }
                    Text(message.time, fontSize = 10.sp)
                }
            }
        }
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = { Text("Ask about your health") })
            Spacer(Modifier.width(8.dp))
            Button(onClick = {
                val sent = text.trim()
                text = ""
                messages.add(ChatMessage("patient", sent))
                model.sendAiMessage(sent) { reply -> messages.add(ChatMessage("assistant", reply)) }
            }, enabled = text.isNotBlank()) { Text("Send") }
        }
    }
}
