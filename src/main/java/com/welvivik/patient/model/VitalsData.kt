/*
 * Bundles vitals; the defaults mean no vitals, no latest BP reading and empty trend lists.
 */
package com.welvivik.patient.model

data class VitalsData(
    val hasVitals: Boolean = false,
    val latestBP: BpReading? = null,
    val bloodPressureTrend: List<BpPoint> = emptyList(),
    val glucoseTrend: List<TrendPoint> = emptyList(),
    val weightTrend: List<TrendPoint> = emptyList()
)
