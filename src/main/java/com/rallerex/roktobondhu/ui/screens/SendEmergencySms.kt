/*
 * Builds one emergency message from the request fields and sends it to the phone of every donor
 * matching the blood group and district. It then clears the sending flag and reports the outcome
 * in a toast.
 */
package com.rallerex.roktobondhu.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.rallerex.roktobondhu.utils.SmsHelper
import com.rallerex.roktobondhu.viewmodel.DonorViewModel

private suspend fun sendEmergencySms(
    donorViewModel: DonorViewModel,
    context: Context,
    bloodGroup: MutableState<String>,
    district: MutableState<String>,
    hospital: MutableState<String>,
    area: MutableState<String>,
    emergencyContact: State<String>,
    includeMapLink: State<Boolean>,
    mapLink: MutableState<String>,
    isSending: MutableState<Boolean>
) {
    val donors = donorViewModel.getMatchingDonors(
        bloodGroup.value,
        district.value
    )

    val smsMessage = SmsHelper.buildSmsMessage(
        bloodGroup.value,
        hospital.value,
        "${area.value}, ${district.value}",
        emergencyContact.value.ifBlank { null },
        if (includeMapLink.value) mapLink.value else null
    )

    val result = SmsHelper.sendSms(
        context,
        donors.map { it.phone },
        smsMessage
    )
    // Cleared before either toast, whether sending succeeded or failed.
    isSending.value = false

    result.onSuccess { count ->
        Toast.makeText(
            context,
            "SMS sent to $count donor(s) successfully!",
            Toast.LENGTH_LONG
        ).show()
    }
    result.onFailure { error ->
        Toast.makeText(
            context,
            "Failed: ${error.message}",
            Toast.LENGTH_LONG
        ).show()
    }
}
