/*
 * Lists the fixed set of top-level destinations, each pairing the route used by the NavHost and
 * navigate with the label and icon shown in the bottom bar.
 */
package com.rallerex.roktobondhu.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Routes should stay unique, because the NavHost registers one composable per route string.
 */
sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    data object Register : Screen("register", "Register", Icons.Filled.PersonAdd)
    data object Emergency : Screen("emergency", "Emergency", Icons.Filled.LocalHospital)
    data object DonorList : Screen("donors", "Donors", Icons.Filled.People)
    data object Settings : Screen("settings", "Settings", Icons.Filled.Settings)
}
