/*
 * Supplies the two pickers used by the registration and donor list screens. Both wrap one private
 * Dropdown over a fixed list: the blood groups or the district names. The caller owns the selected
 * value and receives each pick through onSelect. Whether the menu is open is kept only inside
 * Dropdown.
 */
package com.rallerex.roktobondhu.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * Eight groups. The chosen string is handed to onSelect unchanged, so these exact spellings are
 * what callers store and filter by.
 */
private val BLOOD_GROUPS = listOf("A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-")

// The 64 districts of Bangladesh.
private val DISTRICTS = listOf(
    "Bagerhat", "Bandarban", "Barguna", "Barishal", "Bhola", "Bogura", "Brahmanbaria", "Chandpur",
    "Chapai Nawabganj", "Chattogram", "Chuadanga", "Cox's Bazar", "Cumilla", "Dhaka", "Dinajpur",
    "Faridpur", "Feni", "Gaibandha", "Gazipur", "Gopalganj", "Habiganj", "Jamalpur", "Jashore",
    "Jhalokati", "Jhenaidah", "Joypurhat", "Khagrachhari", "Khulna", "Kishoreganj", "Kurigram",
    "Kushtia", "Lakshmipur", "Lalmonirhat", "Madaripur", "Magura", "Manikganj", "Meherpur",
    "Moulvibazar", "Munshiganj", "Mymensingh", "Naogaon", "Narail", "Narayanganj", "Narsingdi",
    "Natore", "Netrokona", "Nilphamari", "Noakhali", "Pabna", "Panchagarh", "Patuakhali", "Pirojpur",
    "Rajbari", "Rajshahi", "Rangamati", "Rangpur", "Satkhira", "Shariatpur", "Sherpur", "Sirajganj",
    "Sunamganj", "Sylhet", "Tangail", "Thakurgaon"
)

@Composable
fun BloodGroupDropdown(selected: String, onSelect: (String) -> Unit) {
    Dropdown(label = "Blood Group", options = BLOOD_GROUPS, selected = selected, onSelect = onSelect)
}

@Composable
fun DistrictDropdown(selected: String, onSelect: (String) -> Unit) {
    Dropdown(label = "District", options = DISTRICTS, selected = selected, onSelect = onSelect)
}

// A read-only field that opens a menu of the options; picking one closes the menu.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Dropdown(label: String, options: List<String>, selected: String, onSelect: (String) -> Unit) {
    // Open state is remembered per Dropdown call, so each picker opens on its own and starts
    // closed.
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only and onValueChange ignores typing, so the text changes only
        // through a menu pick. The PrimaryNotEditable anchor makes a tap on the field open the
        // menu.
        OutlinedTextField(
            value = selected,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth()
        )
        // Tapping outside closes the menu without calling onSelect, so the current selection
        // stays.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Options are listed in list order. With 64 districts the menu is taller than the
            // screen, so the tests scroll to an option before clicking it.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        onSelect(option)
                        expanded = false
                    }
                )
            }
        }
    }
}
