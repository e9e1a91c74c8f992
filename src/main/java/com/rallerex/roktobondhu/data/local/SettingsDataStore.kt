/*
 * Keeps an emergency contact and a map-link flag in the Context's preferences DataStore, reading
 * each as a Flow and writing each with a suspending edit.
 */
package com.rallerex.roktobondhu.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsDataStore(private val context: Context) {

    companion object {
        val EMERGENCY_CONTACT = stringPreferencesKey("emergency_contact")
        val INCLUDE_MAP_LINK = booleanPreferencesKey("include_map_link")
    }

    /**
     * Emits "" until a contact is saved, then emits again after each save.
     */
    val emergencyContact: Flow<String> = context.dataStore.data
        .map { it[EMERGENCY_CONTACT] ?: "" }

    /**
     * Emits false until a value is saved.
     */
    val includeMapLink: Flow<Boolean> = context.dataStore.data
        .map { it[INCLUDE_MAP_LINK] ?: false }

    suspend fun saveEmergencyContact(contact: String) {
        context.dataStore.edit { it[EMERGENCY_CONTACT] = contact }
    }

    suspend fun saveIncludeMapLink(include: Boolean) {
        context.dataStore.edit { it[INCLUDE_MAP_LINK] = include }
    }
}
