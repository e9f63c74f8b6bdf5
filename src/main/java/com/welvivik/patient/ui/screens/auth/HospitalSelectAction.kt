/*
 * Binds one hospital to the selection callback, giving a no-argument click handler.
 */
package com.welvivik.patient.ui.screens.auth

import com.welvivik.patient.model.Hospital

internal fun HospitalSelectAction(onSelectHospital: (Hospital) -> Unit, hospital: Hospital): () -> Unit {
    return {
        onSelectHospital(hospital)
    }
}
