package com.welvivik.patient.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvivik.patient.ui.theme.borderLight
import com.welvivik.patient.ui.theme.curaTealPrimary
import com.welvivik.patient.ui.theme.textPrimaryLight
import com.welvivik.patient.ui.theme.textSecondaryLight

/**
 * The screen title with a back arrow that calls onBackClick; actions sit at the right end.
 */
@Composable
fun CuraTopBar(title: String, onBackClick: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    Surface(color = Color.White, shadowElevation = 1.dp) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textPrimaryLight)
            }
            Text(title, Modifier.weight(1f), color = textPrimaryLight, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            actions()
        }
    }
}

@Composable
fun CuraCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        contentColor = textPrimaryLight,
        border = BorderStroke(1.dp, borderLight)
    ) {
        Column(Modifier.padding(16.dp), content = content)
    }
}

/**
 * A small pill: teal on light teal when isPrimary, grey otherwise.
 */
@Composable
fun CuraStatusBadge(text: String, isPrimary: Boolean) {
    Surface(shape = RoundedCornerShape(50), color = if (isPrimary) Color(0xFFCCFBF1) else Color(0xFFF1F5F9)) {
        Text(
            text,
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = if (isPrimary) curaTealPrimary else textSecondaryLight,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
fun EmptyStateView(title: String, description: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = textPrimaryLight, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(description, color = textSecondaryLight, fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}

/**
 * A one-line, full-width input with its label.
 */
@Composable
fun CuraTextField(value: String, label: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}
