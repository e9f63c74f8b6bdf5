/*
 * Shows a patient's health trends from one VitalsData snapshot. A top bar with a back action sits
 * above either an empty-state message or a scrollable body. One remembered string key chooses
 * blood pressure, glucose or weight, and every tab-dependent part (chart title, bar chart, latest
 * readout and reference text) switches on that same key. Any key other than "bp" or "glucose" is
 * treated as weight. The three tab buttons write the key, and the three private chart composables
 * lay out one bottom-aligned column per trend point inside a fixed 180dp box, sizing each bar
 * directly from its reading.
 */
package com.welvivik.patient.ui.screens.trends

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvivik.patient.model.BpPoint
import com.welvivik.patient.model.TrendPoint
import com.welvivik.patient.model.VitalsData
import com.welvivik.patient.ui.components.CuraCard
import com.welvivik.patient.ui.components.CuraStatusBadge
import com.welvivik.patient.ui.components.CuraTopBar
import com.welvivik.patient.ui.components.EmptyStateView
import com.welvivik.patient.ui.theme.backgroundLight
import com.welvivik.patient.ui.theme.borderLight
import com.welvivik.patient.ui.theme.curaTealPrimary
import com.welvivik.patient.ui.theme.curaBlueAccent
import com.welvivik.patient.ui.theme.statusGreen
import com.welvivik.patient.ui.theme.textPrimaryLight
import com.welvivik.patient.ui.theme.textSecondaryLight

/**
 * Holds no state except the tab key. The caller owns the vitals and back navigation, and
 * recomposing with new vitals keeps the selected tab.
 */
@Composable
fun HealthTrendsScreen(
    vitals: VitalsData,
    onBackClick: () -> Unit
) {
    // Kept with remember, so the choice survives recomposition but returns to "bp" when this
    // leaves composition or the activity is recreated. Each when compares these strings literally,
    // so a misspelt key falls through to the weight branches.
    var selectedTab by remember { mutableStateOf("bp") } // bp, glucose, weight

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundLight)
    ) {
        // Drawn above both the empty state and the body, so the back action stays reachable with
        // no data at all.
        CuraTopBar(
            title = "Health Trends",
            onBackClick = onBackClick
        )

        // Whether the empty state shows depends only on hasVitals and blood pressure data. For
        // example, hasVitals true, latestBP null, an empty bloodPressureTrend and three glucose
        // points still shows the empty state, and the glucose points are never drawn.
        if (!vitals.hasVitals || (vitals.latestBP == null && vitals.bloodPressureTrend.isEmpty())) {
            Box(
                modifier = Modifier.fillMaxSize().padding(20.dp),
                contentAlignment = Alignment.Center
            ) {
                EmptyStateView(
                    title = "No Vitals Recorded",
                    description = "Clinical triage vitals (Blood Pressure, Glucose, Weight) recorded during your OPD consultations will appear here automatically."
                )
            }
        } else {
            // Padding is applied before verticalScroll, so the 20dp margin stays fixed around the
            // scrolling content instead of scrolling with it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // Segmented Control tabs
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFF1F5F9))
                        .padding(4.dp)
                ) {
                    // Each button has weight 1f in the row, so the three share the width equally
                    // whatever their text length. The click lambda only writes the key, which
                    // recomposes every branch below that reads it.
                    VitalTabButton(
                        text = "Blood Pressure",
                        isSelected = selectedTab == "bp",
                        modifier = Modifier.weight(1f),
                        onClick = { selectedTab = "bp" }
                    )
                    VitalTabButton(
                        text = "Glucose",
                        isSelected = selectedTab == "glucose",
                        modifier = Modifier.weight(1f),
                        onClick = { selectedTab = "glucose" }
                    )
                    VitalTabButton(
                        text = "Weight",
                        isSelected = selectedTab == "weight",
                        modifier = Modifier.weight(1f),
                        onClick = { selectedTab = "weight" }
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                // Display chart drawn with simple composable boxes representing bars/points
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = Color.White,
                    shadowElevation = 1.dp,
                    border = BorderStroke(1.dp, borderLight)
                ) {
                    Column(modifier = Modifier.padding(18.dp)) {
                        Text(
                            text = when (selectedTab) {
                                "bp" -> "Blood Pressure (Systolic / Diastolic)"
                                "glucose" -> "Blood Glucose (mg/dL)"
                                else -> "Weight Trend (kg)"
                            },
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = textPrimaryLight
                        )
                        Spacer(modifier = Modifier.height(20.dp))

                        // The fixed 180dp height is all the room the chosen chart gets.
                        // Bottom-center alignment here, plus each chart's bottom-aligned row,
                        // makes bars grow upward from a common base. An empty trend list draws
                        // nothing and leaves this area blank.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(180.dp),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            // Only the chart for the current key is in composition, so switching
                            // tabs removes the previous chart.
                            when (selectedTab) {
                                "bp" -> BpTrendVisualizer(trend = vitals.bloodPressureTrend)
                                "glucose" -> GlucoseTrendVisualizer(trend = vitals.glucoseTrend)
                                else -> WeightTrendVisualizer(trend = vitals.weightTrend)
                            }
                        }
                        
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))

                // Latest Log readout card
                CuraCard {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text(
                                text = when (selectedTab) {
                                    "bp" -> "Latest BP Reading"
                                    "glucose" -> "Latest Blood Glucose"
                                    else -> "Current Weight"
                                },
                                fontSize = 12.sp,
                                color = textSecondaryLight
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            // Blood pressure shows the stored reading text. Glucose and weight
                            // take the last point of their trend, so list order decides which
                            // value counts as latest. Glucose is truncated by toInt, so 98.7 shows
                            // as 98 mg/dL, while weight prints its value as stored, so 72.5 shows
                            // as 72.5 kg. Missing data shows dashes instead.
                            Text(
                                text = when (selectedTab) {
                                    "bp" -> vitals.latestBP?.reading ?: "--/--"
                                    "glucose" -> vitals.glucoseTrend.lastOrNull()?.let { "${it.value.toInt()} mg/dL" } ?: "--"
                                    else -> vitals.weightTrend.lastOrNull()?.let { "${it.value} kg" } ?: "--"
                                },
                                fontSize = 22.sp,
                                fontWeight = FontWeight.ExtraBold,
                                color = curaTealPrimary
                            )
                        }

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The check icon and its green tint are fixed and do not react to the
                            // reading or the tab.
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = null,
                                tint = statusGreen,
                                modifier = Modifier.size(24.dp)
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            // The badge text comes from the latest blood pressure status on every
                            // tab, including glucose and weight, and reads Normal when latestBP is
                            // null.
                            CuraStatusBadge(
                                text = vitals.latestBP?.status ?: "Normal",
                                isPrimary = true
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))

                // Info banner
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFEFF6FF),
                    border = BorderStroke(1.dp, Color(0xFFBFDBFE))
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Text(
                            text = "Clinical Reference Range",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF1E40AF)
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // This reference text is fixed per tab and is not computed from the
                        // patient's readings.
                        Text(
                            text = when (selectedTab) {
                                "bp" -> "Optimal: <120 mmHg systolic and <80 mmHg diastolic.\nRecorded via Lakeside Clinic OPD triage station."
                                "glucose" -> "Normal Fasting Glucose: 70 - 100 mg/dL.\nNormal Post-Prandial: <140 mg/dL."
                                else -> "Healthy BMI Target: 18.5 - 24.9 kg/m².\nWeight monitored at each clinic consultation."
                            },
                            fontSize = 11.sp,
                            color = Color(0xFF1E3A8A),
                            lineHeight = 16.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one segment of the tab control; selection changes only its look. When selected it is a
 * raised white surface with bold primary-colour text, otherwise a flat transparent one with
 * medium-weight secondary text. The caller's modifier, which carries the row weight, gets
 * clickable added, so the whole segment takes taps.
 */
@Composable
private fun VitalTabButton(
    text: String,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Surface(
        modifier = modifier.clickable { onClick() },
        shape = RoundedCornerShape(10.dp),
        color = if (isSelected) Color.White else Color.Transparent,
        shadowElevation = if (isSelected) 1.dp else 0.dp
    ) {
        Box(
            modifier = Modifier.padding(vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                color = if (isSelected) curaTealPrimary else textSecondaryLight
            )
        }
    }
}

/**
 * Draws one column per point: the systolic number on top, a bar sized from systolic, and the label
 * below.
 */
@Composable
private fun BpTrendVisualizer(trend: List<BpPoint>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Bottom
    ) {
        // SpaceAround gives each column equal space on both sides. Few points therefore spread
        // wide, and many points crowd into the same fixed width, since the row does not scroll.
        trend.forEach { point ->
            Column(
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "${point.systolic}",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = curaTealPrimary
                )
                // The bar height in dp is systolic minus 60. A systolic of 130 gives 70dp, while
                // 80 gives 20 and is raised to the 30dp floor.
                Spacer(modifier = Modifier.height(4.dp))
                // Bar scaled from the systolic value, at least 30dp tall
                Box(
                    modifier = Modifier
                        .width(18.dp)
                        .height((point.systolic - 60).coerceAtLeast(30).dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(curaTealPrimary)
                )
                Spacer(modifier = Modifier.height(6.dp))
                // A null label falls back to the fixed text Month.
                Text(
                    text = point.label ?: "Month",
                    fontSize = 11.sp,
                    color = textSecondaryLight
                )
            }
        }
    }
}

/**
 * Uses the same column layout as the blood pressure chart but reads TrendPoint values. The printed
 * number is truncated to an integer, while the bar uses the full value.
 */
@Composable
private fun GlucoseTrendVisualizer(trend: List<TrendPoint>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Bottom
    ) {
        trend.forEach { point ->
            Column(
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "${point.value.toInt()}",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = curaBlueAccent
                )
                // The bar height in dp is value times 0.8. For example, 110 mg/dL gives 88dp,
                // while 250 gives 200dp, which exceeds the 180dp box, so the weight rule below
                // trims it. A value of 0 gives a bar with no height.
                Spacer(modifier = Modifier.height(4.dp))
                // A bar too tall for the chart takes only the room the texts leave.
                Box(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .width(18.dp)
                        .height((point.value * 0.8).toFloat().dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(curaBlueAccent)
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = point.label,
                    fontSize = 11.sp,
                    color = textSecondaryLight
                )
            }
        }
    }
}

/**
 * Follows the glucose chart with a fixed violet colour, and prints the value above each bar
 * untruncated.
 */
@Composable
private fun WeightTrendVisualizer(trend: List<TrendPoint>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Bottom
    ) {
        trend.forEach { point ->
            Column(
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "${point.value}",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF7C3AED)
                )
                // The bar height in dp is value times 1.5. For example, 70 kg gives 105dp, while
                // 120 kg asks for the full 180dp before the texts and spacers take their share, so
                // the weight rule shrinks it.
                Spacer(modifier = Modifier.height(4.dp))
                // A bar too tall for the chart takes only the room the texts leave.
                Box(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .width(18.dp)
                        .height((point.value * 1.5).toFloat().dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color(0xFF7C3AED))
                )
                Spacer(modifier = Modifier.height(6.dp))
                // Here the label is printed as stored with no fallback, because these labels are
                // passed straight to Text as non-null strings.
                Text(
                    text = point.label,
                    fontSize = 11.sp,
                    color = textSecondaryLight
                )
            }
        }
    }
}
