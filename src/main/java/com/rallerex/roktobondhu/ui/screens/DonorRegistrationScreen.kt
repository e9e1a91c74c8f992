/*
 * Collects a new donor's details in a scrolling form and passes a Donor to
 * DonorViewModel.insertDonor. Every field is remembered local state. The button checks the four
 * required fields in order. On success it requests the insert, shows a toast and resets all fields
 * so the form is ready for the next donor.
 */
package com.rallerex.roktobondhu.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.rallerex.roktobondhu.data.model.Donor
import com.rallerex.roktobondhu.ui.components.BloodGroupDropdown
import com.rallerex.roktobondhu.ui.components.DistrictDropdown
import com.rallerex.roktobondhu.viewmodel.DonorViewModel

@Composable
fun DonorRegistrationScreen(donorViewModel: DonorViewModel) {
    val context = LocalContext.current

    // Each field starts empty. The checks use isBlank, so a value of only spaces counts as
    // missing.
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    // Blood group and district are set only through the dropdowns, so once they are not blank they
    // hold one of the listed options.
    var bloodGroup by remember { mutableStateOf("") }
    var district by remember { mutableStateOf("") }
    // This text is stored as typed. The placeholder shows the expected form, but the text is never
    // parsed.
    var lastDonationDate by remember { mutableStateOf("") }

    // The column scrolls because the fields and the tall button can run past the screen. The tests
    // scroll to the button before tapping it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            "Register as a Donor",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )

        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text("Name") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it },
            label = { Text("Phone Number") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        BloodGroupDropdown(selected = bloodGroup, onSelect = { bloodGroup = it })
        DistrictDropdown(selected = district, onSelect = { district = it })

        OutlinedTextField(
            value = lastDonationDate,
            onValueChange = { lastDonationDate = it },
            label = { Text("Last Donation Date (Optional)") },
            placeholder = { Text("YYYY-MM-DD") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        Button(
            onClick = {
                // The first blank field wins, so each tap shows at most one toast.
                when {
                    name.isBlank() -> Toast.makeText(context, "Enter name", Toast.LENGTH_SHORT).show()
                    phone.isBlank() -> Toast.makeText(context, "Enter phone number", Toast.LENGTH_SHORT).show()
                    bloodGroup.isBlank() -> Toast.makeText(context, "Select blood group", Toast.LENGTH_SHORT).show()
                    district.isBlank() -> Toast.makeText(context, "Select district", Toast.LENGTH_SHORT).show()
                    else -> {
                        // Values go in as typed, with no trimming. A blank date becomes null, and
                        // the fields not named here take Donor's defaults.
                        donorViewModel.insertDonor(
                            Donor(
                                name = name,
                                phone = phone,
                                bloodGroup = bloodGroup,
                                district = district,
                                lastDonationDate = lastDonationDate.ifBlank { null }
                            )
                        )
                        // insertDonor is a plain call from the click handler, so this toast does
                        // not wait for the row to be written.
                        Toast.makeText(context, "Donor registered successfully!", Toast.LENGTH_SHORT).show()
                        // Clearing the fields also empties both dropdowns. A second tap with no
                        // new input is then refused with "Enter name".
                        name = ""
                        phone = ""
                        bloodGroup = ""
                        district = ""
                        lastDonationDate = ""
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
        ) {
            Text("Register Donor", fontWeight = FontWeight.Bold)
        }
    }
}
