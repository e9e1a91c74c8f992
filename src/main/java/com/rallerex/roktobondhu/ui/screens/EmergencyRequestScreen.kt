/*
 * Gathers an emergency blood request (blood group, district, hospital, area and an optional
 * detected location) and opens the device's SMS app with an alert built from it. Pressing send
 * checks the fields, counts matching donors through donorViewModel, then asks for SEND_SMS
 * permission. If permission is granted, a confirm dialog opens, and confirming fetches the donors
 * again and starts the intent from SmsHelper.buildSmsIntent. The emergency contact and the
 * include-map-link setting come from settingsViewModel. A preview dialog builds the message text
 * from the same fields without sending anything.
 */
package com.rallerex.roktobondhu.ui.screens

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallerex.roktobondhu.ui.components.BloodGroupDropdown
import com.rallerex.roktobondhu.ui.components.DistrictDropdown
import com.rallerex.roktobondhu.utils.SmsHelper
import com.rallerex.roktobondhu.viewmodel.DonorViewModel
import com.rallerex.roktobondhu.viewmodel.SettingsViewModel
import kotlinx.coroutines.launch

/**
 * Holds all form and dialog state locally with remember, reads two settings flows, and only
 * reaches donorViewModel from coroutines started by button handlers.
 */
@Composable
fun EmergencyRequestScreen(
    donorViewModel: DonorViewModel,
    settingsViewModel: SettingsViewModel
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // An empty string means the user has not chosen or typed a value yet, and the send validation
    // treats a blank value as missing.
    var bloodGroup by remember { mutableStateOf("") }
    var district by remember { mutableStateOf("") }
    var hospital by remember { mutableStateOf("") }
    var area by remember { mutableStateOf("") }
    var locationText by remember { mutableStateOf("") }
    // Stays null until location detection calls back, and reaches the message only when
    // includeMapLink is on.
    var mapLink by remember { mutableStateOf<String?>(null) }
    var showConfirmDialog by remember { mutableStateOf(false) }
    var showSmsPreview by remember { mutableStateOf(false) }
    // Set just before the SMS permission request so the confirm dialog can show a count. It stays
    // 0 until the fields first pass validation.
    var matchingCount by remember { mutableIntStateOf(0) }
    // While true, the send button is disabled and shows a spinner. It is cleared before the SMS
    // activity starts.
    var isSending by remember { mutableStateOf(false) }

    // A blank contact is turned into null with ifBlank before it goes to SmsHelper, so an empty
    // setting is passed as no contact.
    val emergencyContact by settingsViewModel.emergencyContact.collectAsState()
    val includeMapLink by settingsViewModel.includeMapLink.collectAsState()

    val scrollState = rememberScrollState()

    // Every valid press of send goes through this launcher. A grant only opens the confirm dialog,
    // and a denial shows a toast and leaves the dialog closed.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) showConfirmDialog = true
        else Toast.makeText(context, "SMS permission is required to send alerts", Toast.LENGTH_SHORT).show()
    }

    // A denied location permission is ignored, so the form keeps working without location.
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            scope.launch {
                // The callback sets the human-readable text and the map link together. The button
                // label switches once the text is non-blank.
                detectLocation(context) { text, link ->
                    locationText = text
                    mapLink = link
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary)
        ) {
            Column(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("🚨", fontSize = 36.sp, textAlign = TextAlign.Center)
                Text(
                    "Emergency Blood Request",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onPrimary,
                    textAlign = TextAlign.Center
                )
                Text(
                    "SMS alert will be hard-wrapped to 160 chars",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.85f),
                    textAlign = TextAlign.Center
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        BloodGroupDropdown(selected = bloodGroup, onSelect = { bloodGroup = it })
        DistrictDropdown(selected = district, onSelect = { district = it })

        OutlinedTextField(
            value = hospital,
            onValueChange = { hospital = it },
            label = { Text("Hospital Name") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        OutlinedTextField(
            value = area,
            onValueChange = { area = it },
            label = { Text("Area / Road / Block") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        // Location detection
        OutlinedButton(
            onClick = {
                locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Icon(Icons.Filled.LocationOn, null)
            Spacer(modifier = Modifier.width(8.dp))
            // Tells the user whether a location has been captured, based only on whether
            // locationText is blank.
            Text(if (locationText.isBlank()) "Detect Location (Optional)" else "📍 Location Detected")
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Main emergency send button
        Button(
            onClick = {
                // Validate
                when {
                    // The branches are checked in order and only the first failure is reported.
                    // For example, if both hospital and area are blank, only "Enter hospital name"
                    // appears.
                    bloodGroup.isBlank() -> Toast.makeText(context, "Select blood group", Toast.LENGTH_SHORT).show()
                    district.isBlank() -> Toast.makeText(context, "Select district", Toast.LENGTH_SHORT).show()
                    hospital.isBlank() -> Toast.makeText(context, "Enter hospital name", Toast.LENGTH_SHORT).show()
                    area.isBlank() -> Toast.makeText(context, "Enter area", Toast.LENGTH_SHORT).show()
                    else -> {
                        scope.launch {
                            // Runs in a coroutine because getMatchingDonors is a suspend call.
                            // Only the list size is kept here, because the confirm handler fetches
                            // the donors again.
                            matchingCount = donorViewModel.getMatchingDonors(bloodGroup, district).size
                            // The confirm dialog opens once SMS permission is granted
                            smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
                        }
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
            enabled = !isSending,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary
            )
        ) {
            // The spinner replaces the icon and label while the donor lookup and intent building
            // run.
            if (isSending) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = MaterialTheme.colorScheme.onPrimary)
            } else {
                Icon(Icons.AutoMirrored.Filled.Send, null, modifier = Modifier.size(24.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text("Send Emergency SMS", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
        }

        // Preview button
        if (bloodGroup.isNotBlank() && hospital.isNotBlank() && area.isNotBlank()) {
            // Appears only when blood group, hospital and area are all non-blank.
            TextButton(
                onClick = { showSmsPreview = true },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("📋 Preview SMS (160 char limit)")
            }
        }
    }

    // Confirm dialog before sending
    if (showConfirmDialog) {
        // Dismissing the dialog or pressing Cancel just closes it, and no donor lookup or intent
        // is made.
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            confirmButton = {
                Button(onClick = {
                    showConfirmDialog = false
                    isSending = true
                    scope.launch {
                        // Fetches the donors again at confirm time instead of reusing
                        // matchingCount, so the phone number comes from the current result.
                        val donors = donorViewModel.getMatchingDonors(
                            bloodGroup = bloodGroup,
                            district = district
                        )
                        // Open SMS with first matching donor number (or blank for user to pick)
                        val smsIntent = SmsHelper.buildSmsIntent(
                            phoneNumber = donors.firstOrNull()?.phone,
                            bloodGroup = bloodGroup,
                            hospital = hospital,
                            locationText = "$area, $district",
                            emergencyContact = emergencyContact.ifBlank { null },
                            mapLink = if (includeMapLink) mapLink else null
                        )
                        // Cleared before the result is checked, so the send button is enabled
                        // again whether or not an intent was built.
                        isSending = false
                        // A null intent from SmsHelper opens nothing and shows a long toast
                        // instead.
                        if (smsIntent != null) {
                            // Hands the SMS intent to the system, which opens the messaging app
                            // with the prefilled alert.
                            context.startActivity(smsIntent)
                        } else {
                            Toast.makeText(context, "SMS permission denied. Cannot send.", Toast.LENGTH_LONG).show()
                        }
                    }
                }) { Text("Send") }
            },
            dismissButton = {
                TextButton(onClick = { showConfirmDialog = false }) { Text("Cancel") }
            },
            title = { Text("Confirm Emergency Request") },
            text = {
                Text(
                    "Send emergency SMS to $matchingCount matching donor(s) in $district for blood group $bloodGroup?"
                )
            }
        )
    }

    // SMS Preview dialog
    if (showSmsPreview) {
        // Passes the same blood group, hospital, "area, district" text, contact and map-link
        // choice as the confirm path, but no phone number, so the preview text follows the current
        // form state.
        AlertDialog(
            onDismissRequest = { showSmsPreview = false },
            confirmButton = {
                TextButton(onClick = { showSmsPreview = false }) { Text("Close") }
            },
            title = { Text("SMS Preview") },
            text = {
                Text(
                    SmsHelper.buildSmsMessage(
                        bloodGroup = bloodGroup,
                        hospital = hospital,
                        locationText = "$area, $district",
                        emergencyContact = emergencyContact.ifBlank { null },
                        mapLink = if (includeMapLink) mapLink else null
                    )
                )
            }
        )
    }
}
