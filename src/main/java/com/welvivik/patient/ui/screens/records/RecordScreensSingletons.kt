/*
 * Holds fixed Compose content lambdas for record screens: a two-line notice about an on-file
 * report, row contents for Download PDF and Share actions in full and compact sizes, and a lone
 * share icon. Each is a property of an object rather than a function, so every read returns the
 * same lambda instance. The RowScope-receiver lambdas can only be invoked where a RowScope is in
 * scope, such as inside a Row or a Material button's content slot.
 */
package com.welvivik.patient.ui.screens.records

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvivik.patient.ui.theme.curaTealPrimary
import com.welvivik.patient.ui.theme.textPrimaryLight
import com.welvivik.patient.ui.theme.textSecondaryLight

internal object RecordScreensSingletons {

    /**
     * Notice block with 12dp padding: a 12sp semibold heading in the primary text color, then an
     * 11sp line in the secondary color.
     */
    internal val reportOnFileLambda: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Official pathology laboratory report is authorized on file.",
                color = textPrimaryLight,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The 4dp gap keeps the heading and the explanation from touching.
            Spacer(Modifier.height(4.dp))
            Text(
                text = "View or download the official digitally-signed medical report PDF below.",
                color = textSecondaryLight,
                fontSize = 11.sp,
            )
        }
    }

    /**
     * Full-size row: 20dp icon, 8dp gap, 15sp semibold label. No color is set, so both take the
     * content color of the enclosing scope. The icon's description is null because the text beside
     * it already names the action.
     */
    internal val downloadPdfLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Download,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Download PDF",
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Both icon and label are set to curaTealPrimary, so this row ignores the enclosing content
     * color.
     */
    internal val shareLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Share,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = curaTealPrimary,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Share",
            color = curaTealPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Compact variant: 16dp icon, 6dp gap, 12sp label at default weight, and color inherited as in
     * the full-size row.
     */
    internal val compactDownloadPdfLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Download,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(text = "Download PDF", fontSize = 12.sp)
    }

    /**
     * Icon alone with no text, so it carries the "Share" description for accessibility.
     */
    internal val shareIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Share,
            contentDescription = "Share",
            tint = textPrimaryLight,
        )
    }
}
