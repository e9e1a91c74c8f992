/*
 * Sets up the app's main screen: a top bar with the app name, a bottom bar with one item per
 * Screen, and a NavHost that maps each route to its screen. The bottom bar reads the current back
 * stack entry to decide which tab is highlighted, and taps call navigate on the same controller.
 * The two view models come from the caller and are shared: the donor one by three destinations,
 * the settings one by Emergency and Settings.
 */
package com.rallerex.roktobondhu.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.rallerex.roktobondhu.ui.screens.DonorListScreen
import com.rallerex.roktobondhu.ui.screens.DonorRegistrationScreen
import com.rallerex.roktobondhu.ui.screens.EmergencyRequestScreen
import com.rallerex.roktobondhu.ui.screens.SettingsScreen
import com.rallerex.roktobondhu.viewmodel.DonorViewModel
import com.rallerex.roktobondhu.viewmodel.SettingsViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainNavigation(
    donorViewModel: DonorViewModel,
    settingsViewModel: SettingsViewModel
) {
    val navController = rememberNavController()
    // The list order sets the left-to-right order of the bar items. The app starts on Emergency,
    // which is the second tab.
    val screens = listOf(
        Screen.Register,
        Screen.Emergency,
        Screen.DonorList,
        Screen.Settings
    )

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("RoktoBondhu") })
        },
        bottomBar = {
            NavigationBar {
                // Reading the back stack as state recomposes the bar whenever the destination
                // changes, so the highlight also follows back presses.
                val navBackStackEntry by navController.currentBackStackEntryAsState()
                val currentDestination = navBackStackEntry?.destination

                // A tab is selected when the current destination or any parent graph has its
                // route; with this flat graph that means a direct route match.
                screens.forEach { screen ->
                    val selected = currentDestination?.hierarchy?.any { it.route == screen.route } == true
                    NavigationBarItem(
                        selected = selected,
                        onClick = {
                            // Keep a single copy of each tab and restore its saved state
                            navController.navigate(screen.route) {
                                // Popping to the start destination (Emergency) means the back
                                // stack holds at most that and one other tab. Back from any tab
                                // returns to Emergency, and saveState keeps the popped tab's state
                                // for restoreState.
                                popUpTo(navController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                // Tapping the tab already shown does not stack a second copy.
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(screen.icon, contentDescription = screen.title) },
                        label = { Text(screen.title) }
                    )
                }
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Emergency.route,
            modifier = Modifier.padding(innerPadding)
        ) {
            // Each route string here must equal the one the bar navigates to, or the tap has no
            // matching destination.
            composable(Screen.Register.route) {
                DonorRegistrationScreen(donorViewModel)
            }
            composable(Screen.Emergency.route) {
                EmergencyRequestScreen(donorViewModel, settingsViewModel)
            }
            composable(Screen.DonorList.route) {
                DonorListScreen(donorViewModel)
            }
            composable(Screen.Settings.route) {
                SettingsScreen(settingsViewModel)
            }
        }
    }
}
