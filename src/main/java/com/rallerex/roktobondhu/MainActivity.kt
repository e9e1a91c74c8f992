/*
 * Hosts the whole app in one Compose tree. The activity owns a DonorViewModel and a
 * SettingsViewModel and hands both to MainNavigation inside a MaterialTheme, so every screen
 * shares the same two instances.
 */
package com.rallerex.roktobondhu

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import com.rallerex.roktobondhu.ui.navigation.MainNavigation
import com.rallerex.roktobondhu.viewmodel.DonorViewModel
import com.rallerex.roktobondhu.viewmodel.SettingsViewModel

class MainActivity : ComponentActivity() {
    /**
     * viewModels() creates these lazily and keeps them across configuration changes, so a rotation
     * does not rebuild the flows the screens collect.
     */
    private val donorViewModel: DonorViewModel by viewModels()
    private val settingsViewModel: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                MainNavigation(donorViewModel, settingsViewModel)
            }
        }
    }
}
