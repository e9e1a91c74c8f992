/*
 * Shows the stored donors with a total, a blood-group filter and a delete button for each donor.
 * The screen only reads three StateFlows from DonorViewModel and sends filter and delete calls
 * back to it. Every change therefore appears after the view model updates those flows, not
 * directly in this screen.
 */
package com.rallerex.roktobondhu.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rallerex.roktobondhu.data.model.Donor
import com.rallerex.roktobondhu.ui.components.BloodGroupDropdown
import com.rallerex.roktobondhu.viewmodel.DonorViewModel

@Composable
fun DonorListScreen(donorViewModel: DonorViewModel) {
    // The header takes its number from donorCount, a separate flow, rather than from the size of
    // this filtered list.
    val donors by donorViewModel.filteredDonors.collectAsState()
    val donorCount by donorViewModel.donorCount.collectAsState()
    val searchBloodGroup by donorViewModel.searchBloodGroup.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            "Total Donors: $donorCount",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )

        // A blank filter shows every donor.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the dropdown the row's remaining width and leaves room for the Show
            // All button.
            Box(modifier = Modifier.weight(1f)) {
                BloodGroupDropdown(selected = searchBloodGroup, onSelect = { donorViewModel.setSearchFilter(it) })
            }
            // Show All appears only while a filter is set. It clears the filter by passing the
            // empty string, the same blank value the dropdown starts with.
            if (searchBloodGroup.isNotBlank()) {
                TextButton(onClick = { donorViewModel.setSearchFilter("") }) { Text("Show All") }
            }
        }

        // This empty case covers both an empty table and a filter that matches nobody.
        if (donors.isEmpty()) {
            Text("No donors found", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying by id ties each row's composition to its donor when rows are deleted or
                // the filter changes. Keys must be unique, which the AUTOINCREMENT id gives stored
                // rows.
                items(donors, key = { it.id }) { donor ->
                    DonorCard(donor = donor, onDelete = { donorViewModel.deleteDonor(donor) })
                }
            }
        }
    }
}

@Composable
private fun DonorCard(donor: Donor, onDelete: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                donor.bloodGroup,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(donor.name, fontWeight = FontWeight.Bold)
                Text(donor.district)
                Text(donor.phone)
                // The line is left out when the date is null, which is how registration saves a
                // blank date.
                donor.lastDonationDate?.let { Text("Last donation: $it", style = MaterialTheme.typography.bodySmall) }
            }
            // Deletion runs at once on tap, with no confirmation.
            IconButton(onClick = onDelete) {
                // The description includes the donor's name, so each delete button can be told
                // apart, for example "Delete Karim".
                Icon(Icons.Filled.Delete, contentDescription = "Delete ${donor.name}")
            }
        }
    }
}
