/*
 * Holds two ready-made composable content lambdas as fields of one object, so each lambda is built
 * once and every caller shares the same instance. One draws an accent-colored plus icon with an
 * "Add Member" label; the other draws a bold "Book" label.
 */
package com.welvivik.patient.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvivik.patient.ui.theme.curaBlueAccent

internal object HomeDashboardSingletons {

    /**
     * Row pads the content by 10 dp horizontally and 5 dp vertically, and centers the 13 dp icon
     * and the 11 sp text on one line.
     */
    val addMemberLambda: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon and the text both use curaBlueAccent.
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Add Member",
                modifier = Modifier.size(13.dp),
                tint = curaBlueAccent
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = "Add Member",
                color = curaBlueAccent,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }

    /**
     * The RowScope receiver lets this fill any slot typed as row content, such as a Material3
     * Button's content. It sets no color, so the text takes the surrounding content color.
     */
    val bookLambda: @Composable RowScope.() -> Unit = {
        Text("Book", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
