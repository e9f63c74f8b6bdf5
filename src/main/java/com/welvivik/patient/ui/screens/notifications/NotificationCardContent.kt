/*
 * Draws one notification as a horizontal row: a circular icon badge on the left and a text column
 * on the right. The badge's background, glyph and tint come from three separate `when` branches on
 * item.type, so adding a type means editing all three in step. The text column shows the title and
 * the relative time on one line, with the description beneath.
 */
package com.welvivik.patient.ui.screens.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Biotech
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvivik.patient.model.NotificationItem
import com.welvivik.patient.ui.theme.textMutedLight
import com.welvivik.patient.ui.theme.textPrimaryLight
import com.welvivik.patient.ui.theme.textSecondaryLight

/**
 * Stateless. Everything shown comes from the single NotificationItem passed in.
 */
@Composable
internal fun NotificationCell(item: NotificationItem) {

    // Top alignment keeps the badge level with the title line when the description wraps onto
    // several lines.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Icon box
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(
                    when (item.type) {
                        "appointment" -> Color(0xFFEFF6FF)
                        "report" -> Color(0xFFECFDF5)
                        else -> Color(0xFFFFFBEB)
                    }
                ),
            contentAlignment = Alignment.Center
        ) {

            // `contentDescription` is null, so accessibility services skip the icon. The
            // notification type shows only through the glyph and colors.
            Icon(
                imageVector = when (item.type) {
                    "appointment" -> Icons.Default.CalendarToday
                    "report" -> Icons.Default.Biotech
                    else -> Icons.Default.Campaign
                },
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = when (item.type) {
                    "appointment" -> Color(0xFF2563EB)
                    "report" -> Color(0xFF059669)
                    else -> Color(0xFFD97706)
                }
            )
        }

        // This 12dp gap plus the 42dp badge gives a 54dp indent for the text column.
        Spacer(modifier = Modifier.width(12.dp))

        // Content
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top
        ) {

            // SpaceBetween keeps the title at the start and pushes the time to the end edge of the
            // column.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Text(
                    text = item.title,
                    color = textPrimaryLight,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )

                // `timeAgo` is shown as given, with no formatting here.
                Text(
                    text = item.timeAgo,
                    color = textMutedLight,
                    fontSize = 11.sp
                )
            }

            // The description sits 4dp below the title row.
            Spacer(modifier = Modifier.height(4.dp))

            // A 16sp line height on 12sp text gives wrapped description lines fixed, even spacing.
            Text(
                text = item.description,
                color = textSecondaryLight,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
        }
    }
}
