/*
 * Edits the two stored settings through SettingsViewModel: an emergency contact, saved when the
 * button is pressed, and a map-link switch, saved on each toggle. Both values come from the view
 * model's flows, so the screen shows what is stored and changes only after a save comes back
 * through them.
 */
package com.rallerex.roktobondhu.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.rallerex.roktobondhu.viewmodel.SettingsViewModel

@Composable
fun SettingsScreen(settingsViewModel: SettingsViewModel) {
    val context = LocalContext.current
    val emergencyContact by settingsViewModel.emergencyContact.collectAsState()
    val includeMapLink by settingsViewModel.includeMapLink.collectAsState()

    // Refilled whenever the stored contact changes; edits stay here until saved.
    var contact by remember(emergencyContact) { mutableStateOf(emergencyContact) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            "Settings",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )

        // Typing changes only the local contact. Leaving the screen without pressing Save Contact
        // drops the edit.
        OutlinedTextField(
            value = contact,
            onValueChange = { contact = it },
            label = { Text("Emergency Contact") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        // The toast appears as soon as the save is requested and does not confirm the write. The
        // contact is saved exactly as typed, including when it is empty.
        Button(
            onClick = {
                settingsViewModel.saveEmergencyContact(contact)
                Toast.makeText(context, "Emergency contact saved", Toast.LENGTH_SHORT).show()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Save Contact")
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Include map link in SMS", modifier = Modifier.weight(1f))
            // The switch has no local state, because checked follows includeMapLink. A tap shows
            // only once the saved value returns through the flow, which is why the tests wait for
            // isOn.
            Switch(
                checked = includeMapLink,
                onCheckedChange = { settingsViewModel.saveIncludeMapLink(it) }
            )
        }
    }
}
