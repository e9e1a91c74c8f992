/*
 * Fetches donors matching the selected blood group and district and publishes their count. It then
 * shows a toast when none match, or requests the SEND_SMS permission through the supplied
 * launcher.
 */
package com.rallerex.roktobondhu.ui.screens

import android.Manifest
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.rallerex.roktobondhu.viewmodel.DonorViewModel

private suspend fun checkMatchingDonors(
    donorViewModel: DonorViewModel,
    context: Context,
    smsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    bloodGroup: MutableState<String>,
    district: MutableState<String>,
    matchingCount: MutableIntState
) {
    val donors = donorViewModel.getMatchingDonors(
        bloodGroup.value,
        district.value
    )
    // Set before branching, so an empty search also resets the count to 0.
    matchingCount.value = donors.size

    if (donors.isEmpty()) {
        Toast.makeText(
            context,
            "No matching donors found in ${district.value} for ${bloodGroup.value}",
            Toast.LENGTH_LONG
        ).show()
    } else {
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}
