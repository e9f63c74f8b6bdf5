/*
 * Builds the inner row of a selectable hospital card as a ColumnScope content lambda, with a
 * circular hospital icon, the name, the address, an optional helpline and a radio button. The
 * caller owns the selection state. This code only reads isSelected to pick the icon background,
 * the tint and the radio state, and it reports a tap by passing the card's own hospital to
 * onSelectHospital.
 */
package com.welvivik.patient.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvivik.patient.model.Hospital
import com.welvivik.patient.ui.theme.curaBlueAccent
import com.welvivik.patient.ui.theme.curaTealPrimary
import com.welvivik.patient.ui.theme.textPrimaryLight
import com.welvivik.patient.ui.theme.textSecondaryLight

/**
 * Not composable itself; it returns a composable lambda, so it can fill any ColumnScope content
 * slot and only runs inside a composition.
 */
internal fun HospitalCardContent(
    isSelected: Boolean,
    onSelectHospital: (Hospital) -> Unit,
    hospital: Hospital
): @Composable ColumnScope.() -> Unit {
    // The lambda captures isSelected, onSelectHospital and hospital when it is created, so a fresh
    // lambda is needed for the card to show a new selection.
    return {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(if (isSelected) curaTealPrimary else Color(0xFFF1F5F9)),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription marks the icon as decorative for accessibility, and
                // the name text carries the meaning.
                Icon(
                    imageVector = Icons.Default.LocalHospital,
                    contentDescription = null,
                    tint = if (isSelected) Color.White else curaTealPrimary
                )
            }

            Spacer(modifier = Modifier.width(14.dp))

            // Info
            Column(modifier = Modifier.weight(1f)) {
                // The surrounding column has weight 1f, so it takes the width left after the 48dp
                // icon, the 14dp spacer and the radio button, and long text wraps instead of
                // pushing the radio aside.
                Text(text = hospital.name, color = textPrimaryLight, fontSize = 15.sp, fontWeight = FontWeight.Bold)

                Spacer(Modifier.height(4.dp))

                // maxLines = 2 caps the address height, so anything past the second line is cut
                // off.
                Text(text = hospital.address, color = textSecondaryLight, fontSize = 12.sp, maxLines = 2)

                // Null and whitespace-only helplines such as "  " show neither the label nor its
                // 4dp spacer.
                if (!hospital.helpline.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))

                    Text(
                        text = "Helpline: ${hospital.helpline}",
                        color = curaBlueAccent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // Keyed remember reuses the click handler while the callback and hospital stay equal,
            // and rebuilds it when either changes.
            RadioButton(
                selected = isSelected,
                onClick = remember(onSelectHospital, hospital) {
                    {
                        // The handler reports the hospital on every tap, even when it is already
                        // selected.
                        onSelectHospital(hospital)
                    }
                },
                colors = RadioButtonDefaults.colors(selectedColor = curaTealPrimary)
            )
        }
    }
}
