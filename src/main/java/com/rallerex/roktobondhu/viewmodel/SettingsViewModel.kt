/*
 * Exposes two stored settings as StateFlows through a DataStore wrapper and writes changes back in
 * viewModelScope coroutines. Each flow collects only while observed and stays live five seconds
 * after the last observer leaves, so brief screen rotations don't restart the read.
 */
package com.rallerex.roktobondhu.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallerex.roktobondhu.data.local.SettingsDataStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    // DataStore wrapper for the app settings
    private val settingsDataStore = SettingsDataStore(application)

    // Expose the stored settings as StateFlows
    val emergencyContact: StateFlow<String> = settingsDataStore.emergencyContact
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /**
     * Reads false until the stored value first arrives, so callers can't tell an unset preference
     * from a loading one.
     */
    val includeMapLink: StateFlow<Boolean> = settingsDataStore.includeMapLink
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Save emergency contact
    fun saveEmergencyContact(contact: String) {
        // The caller returns before the write ends, so reading the flow right after saving may
        // still give the old value.
        viewModelScope.launch {
            settingsDataStore.saveEmergencyContact(contact)
        }
    }

    // Save map link preference
    fun saveIncludeMapLink(include: Boolean) {
        viewModelScope.launch {
            settingsDataStore.saveIncludeMapLink(include)
        }
    }
}
